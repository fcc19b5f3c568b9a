/*
 * Wires an Activity's title bar, found by view ids, to a ClickListener. setTitleBarSytle fetches
 * the title text and two image buttons, then sets the title, visibility and background drawables.
 * It also installs touch handlers that report a finger lift on either button. setTitle uses the
 * fields without a null check, so it needs setTitleBarSytle to run first; setRightButton tolerates
 * an earlier call.
 */
package com.my.daguanjia.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.daguanjia.R;

public class TitleBar {

	final static String TAG = TitleBar.class.getSimpleName();

	TextView titleTextView;
	ImageView leftButton;
	ImageView rightButton;

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	ClickListener mClickListener;

	public void setTitleBarSytle(Activity activity, String title,
			int leftDrawable, int rightDrawable, boolean leftIsVisible,
			boolean rightIsVisible,
			ClickListener clickListener, String rightStr) {

		this.mClickListener = clickListener;
		titleTextView = (TextView) activity.findViewById(R.id.t_title_tv);
		leftButton = (ImageView) activity.findViewById(R.id.t_back_btn);
		rightButton = (ImageView) activity.findViewById(R.id.t_right_btn);

		titleTextView.setText(title == null ? "" : title);
		leftButton.setVisibility(leftIsVisible ? View.VISIBLE : View.GONE);
		rightButton.setVisibility(rightIsVisible ? View.VISIBLE : View.GONE);
		// leftDrawable and rightDrawable are drawable resource ids, applied as SubTitleBar does; 0
		// leaves the layout's own icons.
		rightButton.setBackgroundResource(rightDrawable);
		leftButton.setBackgroundResource(leftDrawable);

		leftButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mClickListener.clickLeftButton();

				}
				return false;
			}
		});
		// Both handlers return false, so the views keep their normal touch processing. Each lift
		// reads mClickListener afresh, so calling setTitleBarSytle again with another listener
		// redirects taps on both buttons.
		rightButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mClickListener.clickRightButton();
				}
				return false;
			}
		});


	}

	public interface ClickListener {
		public void clickLeftButton();

		public void clickRightButton();

	}

	/**
	 * visiable is a View visibility constant such as View.GONE; the null check makes a call before
	 * setTitleBarSytle a no-op.
	 */
	public void setRightButton(int visiable) {
		if (rightButton != null) {
			rightButton.setVisibility(visiable);
		}
	}
}
