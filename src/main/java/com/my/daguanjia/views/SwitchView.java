/*
 * Draws a rounded track, green when on and grey when off, with a white knob at the right or left
 * end. performClick flips the state before calling the listener, so the listener sees the new
 * value; setState only stores the value and redraws.
 */
package com.my.daguanjia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: a tap turns it on or off and tells the listener; setState changes it without telling.
 */
public class SwitchView extends View {
	private boolean state;
	private OnStateChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public void setState(boolean state) {
		this.state = state;
		invalidate();
	}

	@Override
	public boolean performClick() {
		setState(!state);
		if (listener != null) {
			if (state) {
				listener.toggleToOn();
			} else {
				listener.toggleToOff();
			}
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp, and resolveSize lets an exact or smaller limit from the parent
		// override either size.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(state ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is half the height less 2 px, and its centre sits half a height in
		// from one end. At density 1, 52 by 30 gives centre x 15 or 37 and radius 13.
		canvas.drawCircle(state ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}

	public interface OnStateChangedListener {
		void toggleToOn();

		void toggleToOff();
	}
}
