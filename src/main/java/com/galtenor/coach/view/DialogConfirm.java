/*
 * Wraps a title-less Dialog built from the dialog_confirm layout and keeps the four text views and
 * the listener in fields that the fluent setters fill. The listener is read only when a button is
 * clicked or the dialog is cancelled, so it can be set after showDialog.
 */
package com.galtenor.coach.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galtenor.coach.R;

/**
 * Confirm dialog with a title, a content line and two buttons:
 * DialogConfirm.create(context).showDialog().resetTvValue(title, content, left, right)
 * .setOnClickListener(listener). Either button closes it and reports left or right; backing out
 * counts as left.
 */
public class DialogConfirm implements View.OnClickListener {

	public interface DialogOnClickListener {
		void left();

		void right();
	}

	private Dialog dialog;
	private TextView tvTitle, tvContent, tvLeft, tvRight;
	private DialogOnClickListener listener;

	/**
	 * The cancel listener handles back presses and outside touches. dismiss in onClick does not
	 * fire it, so a button click reports only once.
	 */
	private DialogConfirm(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		tvTitle = (TextView) dialog.findViewById(R.id.dialog_confirm_title);
		tvContent = (TextView) dialog.findViewById(R.id.dialog_confirm_content);
		tvLeft = (TextView) dialog.findViewById(R.id.dialog_confirm_left);
		tvRight = (TextView) dialog.findViewById(R.id.dialog_confirm_right);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null)
					listener.left();
			}
		});
	}

	public static DialogConfirm create(Context context) {
		return new DialogConfirm(context);
	}

	public DialogConfirm showDialog() {
		dialog.show();
		return this;
	}

	public DialogConfirm resetTvValue(String title, String content, String left, String right) {
		tvTitle.setText(title);
		tvContent.setText(content);
		tvLeft.setText(left);
		tvRight.setText(right);
		return this;
	}

	public DialogConfirm setOnClickListener(DialogOnClickListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the null check closes the dialog even without a listener. Any view
		// other than tvLeft counts as right, and only tvRight also has this listener.
		dialog.dismiss();
		if (listener == null)
			return;
		if (v == tvLeft)
			listener.left();
		else
			listener.right();
	}
}
