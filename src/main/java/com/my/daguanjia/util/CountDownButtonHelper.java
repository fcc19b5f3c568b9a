package com.my.daguanjia.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 倒计时按钮: start() disables the button and counts down from max seconds in steps of interval
 * seconds, showing the seconds left; at the end the button gets its text back and the listener
 * hears finish(). stop() ends the count early and gives the button back without a finish().
 */
public class CountDownButtonHelper {
	private Button button;
	private String defaultText;
	private CountDownTimer timer;
	private OnFinishListener listener;

	public CountDownButtonHelper(Button button, String defaultText, int max, int interval) {
		this.button = button;
		this.defaultText = defaultText;
		timer = new CountDownTimer(max * 1000L, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				CountDownButtonHelper.this.button.setText((millisUntilFinished + 999) / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				reset();
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		button.setEnabled(false);
		timer.start();
	}

	public void stop() {
		timer.cancel();
		reset();
	}

	private void reset() {
		button.setEnabled(true);
		button.setText(defaultText);
	}

	public interface OnFinishListener {
		void finish();
	}
}
