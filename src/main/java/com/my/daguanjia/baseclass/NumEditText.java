/*
 * Makes a TextView act as a stepper through its compound drawables. setCompoundDrawables remembers
 * the left and right drawables. On a press, onTouchEvent checks whether the touch falls inside
 * either drawable's strip and rewrites the numeric text one step up or down, with a floor of zero.
 */
package com.my.daguanjia.baseclass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 加减编辑框
 */
public class NumEditText extends TextView {

	private Drawable dRight;
	private Drawable dLeft;

	public NumEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumEditText(Context context) {
		super(context);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// A null side leaves the previously stored drawable in place rather than clearing it.
		if (right != null) {
			dRight = right;
			
		}
		if(left !=null){
			dLeft=left;
			
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The step logic runs only on a press, and only once both side drawables have been set. A
		// press on the right drawable adds one, on the left one takes one off.
		if (event.getAction() == MotionEvent.ACTION_DOWN && dRight != null && dLeft!=null) {
			// For example, with width 300, right padding 10 and a 40-pixel-wide drawable, presses
			// at x greater than 250 count as plus.
			if (event.getX() > getWidth() - getPaddingRight() - dRight.getBounds().width()) {
				if(this.getText()!= null){
					String str=this.getText().toString();
					int i=Integer.parseInt(str);
					i+=1;
					this.setText(i+"");
				
				}
				// The press is turned into a cancel before it reaches super, so the base TextView
				// handles an aborted gesture instead of a normal press.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			// The left hit strip runs from 0 to the left padding plus the left drawable's width.
			if (event.getX() < getPaddingLeft() + dLeft.getBounds().width()) {
				if(this.getText()!= null){
					String str=this.getText().toString();
					int i=Integer.parseInt(str);
					i--;
					i=(i<0)?0:i;
					this.setText(i+"");
				
				}
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void finalize() throws Throwable {
		dRight = null;
		super.finalize();
	}
}
