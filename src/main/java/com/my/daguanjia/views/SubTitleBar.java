/*
 * Wires a title bar found in an Activity's layout: a title text, a left Button and a right
 * ImageButton, each with visibility, background and touch handling set in one call.
 * setTitleBarSytle must run before the getters or setTitle, which otherwise see null views.
 */
package com.my.daguanjia.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.my.daguanjia.R;

public class SubTitleBar{

	private Button leftButton;
	private ImageButton rightButton;
	private TextView titleTextView;
	ClickListener mClickListener;

	public TextView getTitleTextView() {
		return titleTextView;
	}
	public Button getLeftButton() {
		return leftButton;
	}
	public ImageButton getRightButton() {
		return rightButton;
	}
	public void setTitle(String str){
		titleTextView.setText(str);
	}
	public void setTitleBarSytle(Activity activity, String title, int left,
			int right, boolean leftIsVisible, boolean rightIsVisible,
			ClickListener cListener,String rightStr) {
		mClickListener = cListener;
		titleTextView = (TextView) activity.findViewById(R.id.t_title_tv);
		leftButton = (Button) activity.findViewById(R.id.t_back_btn);
		rightButton = (ImageButton) activity.findViewById(R.id.t_right_btn);

		titleTextView.setText(title == null ? "" : title);

		leftButton.setVisibility(leftIsVisible ? View.VISIBLE : View.GONE);
		rightButton.setVisibility(rightIsVisible ? View.VISIBLE : View.GONE);
		// Backgrounds are set even for a hidden button, from the given resource ids.
		rightButton.setBackgroundResource(right);
		leftButton.setBackgroundResource(left);
		leftButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The release calls the listener with no null check, so cListener must be
					// non-null whenever a button can be touched.
					mClickListener.clickLeftButton();
				}
				// Returning false lets the button go on with its own press and click handling.
				return false;
			}
		});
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
}
