/*
 * Binds a title bar already present in an Activity's layout. setTitleBarSytles looks up the title,
 * back button and right-hand text views by id, then fills in their text, visibility and the back
 * button's background. It also routes taps on the two controls to the supplied ClickListener. The
 * getters and setTitle return or change those views, so they only work after setTitleBarSytles has
 * run.
 */
package com.my.daguanjia.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.my.daguanjia.R;

public class SubTitleBarText {

	private TextView titleTextView;
	private Button leftButton;
	private TextView rightText;

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public TextView getRightText() {
		return rightText;
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	private ClickListener mClickListener;

	/**
	 * The listener is kept in a field that both handlers read at tap time, so it must be non-null
	 * whenever either control can be tapped.
	 */
	public void setTitleBarSytles(Activity activity, String title,
			int leftDrawable, String righttext, boolean leftIsVisible,
			boolean rightIsVisible, ClickListener clickListener,
			String rightStr) {

		this.mClickListener = clickListener;
		titleTextView = (TextView) activity.findViewById(R.id.t_title_tv);
		leftButton = (Button) activity.findViewById(R.id.t_back_btn);
		rightText = (TextView) activity.findViewById(R.id.t_right_tv);

		titleTextView.setText(title == null ? "" : title);
		leftButton.setVisibility(leftIsVisible ? View.VISIBLE : View.GONE);
		rightText.setVisibility(rightIsVisible? View.VISIBLE : View.GONE);
		leftButton.setBackgroundResource(leftDrawable);
		rightText.setText(righttext);

		// The callback fires only when the finger lifts, and returning false leaves the touch
		// unconsumed so the button's own press handling still runs.
		leftButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mClickListener.clickLeftButton();
				}
				return false;

			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
					mClickListener.clickRightText();
		
			}
		});

	}

	public interface ClickListener {
		public void clickLeftButton();

		public void clickRightText();

	}
}
