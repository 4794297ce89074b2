/*
 * Dialog with a fixed layout of title, message and up to two buttons, put together by the nested
 * Builder. The Builder only stores the texts and listeners given to its setters; create sets the
 * layout, fills the two text views and wires each button through bindButton. A button whose text
 * was never set is hidden rather than shown empty. A click calls that button's listener with the
 * dialog and the matching DialogInterface constant; the dialog does not dismiss itself, so closing
 * it is left to the listener.
 */
package com.zenmevia.zhuanqianmao.extend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmevia.zhuanqianmao.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Keeps settings until create; a setter left uncalled leaves its field null, which hides that
	 * button or leaves the text view empty.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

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

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// setContentView must come before the findViewById calls below, which look up views
			// inside this layout.
			dialog.setContentView(R.layout.custom_dialog);
			// UpdateManager marks the dialog as shown until one of its buttons closes it
			dialog.setCancelable(false);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			bindButton(dialog, R.id.positiveButton, positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, R.id.negativeButton, negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * Whenever text is non-null, listener must be non-null too, because the click handler
		 * calls it without a check.
		 */
		private void bindButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = dialog.findViewById(id);
			// Only null hides the button; an empty string still shows a blank button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which is BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2), so a single listener
					// can tell the two buttons apart.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
