/*
 * Builds a dialog from a layout resource: Builder collects the title, message and button texts
 * with their listeners, and create() inflates the layout, fills it and wires the buttons. A button
 * whose text was never set is hidden, and a shown button calls its listener, if any, before
 * dismissing. Setters return the builder so calls chain, and create() can be called again to make
 * another dialog from the same values.
 */
package com.my.daguanjia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.my.daguanjia.R;

/**
 * 提示对话框: a title, a message and up to two buttons. A button hands the dialog to its listener
 * and then closes it.
 */
public class CustomDialog extends Dialog {

	/**
	 * Uses the default dialog theme; Builder.create goes through the themed constructor below.
	 */
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * A null text hides the button even when a listener is given; text with a null listener
		 * gives a button that only closes the dialog.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveButtonText = text;
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.tooltipdialog);
			// Inflated with no parent, so the root's layout_ attributes in the XML are ignored.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			// The which value, BUTTON_POSITIVE or BUTTON_NEGATIVE, lets a single listener shared
			// by both buttons tell them apart.
			initButton(dialog, (Button) layout.findViewById(R.id.dialog_positive),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.dialog_negative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void initButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Dismissal comes after the listener, so the listener still sees the dialog
					// open but cannot keep it open.
					dialog.dismiss();
				}
			});
		}
	}
}
