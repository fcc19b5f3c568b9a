/*
 * Shows a dialog with a NumberPicker of whole hours: Builder keeps the title, the range (8 to 19
 * by default), the starting hour (9) and up to two buttons, and create() inflates the layout and
 * sets the picker from them. Each shown button reads the picker's value at the moment of the
 * click, passes it to its listener and then dismisses; a button without text is hidden. Setters
 * return the builder so calls chain.
 */
package com.my.daguanjia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.my.daguanjia.R;

/**
 * 选择时间: picks an hour between a minimum and a maximum. A button hands the chosen hour to its
 * listener and then closes the dialog.
 */
public class HoursDialog extends Dialog {

	public HoursDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Both buttons use this one callback, so the negative listener also receives the hour on the
	 * wheel.
	 */
	public interface OnSetOnListener {
		void onClick(int hours);
	}

	public static class Builder {
		private Context context;
		private String title;
		private int deafult_hours = 9;
		private int min_hours = 8;
		private int max_hours = 19;
		private String positiveButtonText;
		private String negativeButtonText;
		private OnSetOnListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setDeafult_hours(int hours) {
			deafult_hours = hours;
			return this;
		}

		public Builder setMin_hours(int hours) {
			min_hours = hours;
			return this;
		}

		public Builder setMax_hours(int hours) {
			max_hours = hours;
			return this;
		}

		public Builder setPositiveButton(String text, OnSetOnListener listener) {
			positiveButtonText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnSetOnListener listener) {
			negativeButtonText = text;
			negativeListener = listener;
			return this;
		}

		public HoursDialog create() {
			HoursDialog dialog = new HoursDialog(context, R.style.tooltipdialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_hours, null);
			((TextView) layout.findViewById(R.id.hours_title)).setText(title);
			NumberPicker picker = (NumberPicker) layout.findViewById(R.id.hours_picker);
			// Both bounds are set before the value, so the default is measured against the final
			// range rather than the picker's initial one.
			picker.setMinValue(min_hours);
			picker.setMaxValue(max_hours);
			picker.setValue(deafult_hours);
			// Wrapping is off, so the wheel stops at the ends instead of rolling from the maximum
			// back to the minimum.
			picker.setWrapSelectorWheel(false);
			initButton(dialog, picker, (Button) layout.findViewById(R.id.hours_positive),
					positiveButtonText, positiveListener);
			initButton(dialog, picker, (Button) layout.findViewById(R.id.hours_negative),
					negativeButtonText, negativeListener);
			dialog.setContentView(layout);
			return dialog;
		}

		private void initButton(final HoursDialog dialog, final NumberPicker picker, Button button,
				String text, final OnSetOnListener listener) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Read at click time, so it is whatever the wheel shows then, not the
						// default.
						listener.onClick(picker.getValue());
					}
					dialog.dismiss();
				}
			});
		}
	}
}
