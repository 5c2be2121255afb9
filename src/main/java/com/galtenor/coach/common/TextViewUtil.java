/*
 * A fluent TextView helper. id() selects a view in the activity, and text, background and click
 * calls then act on it and return this.
 */
package com.galtenor.coach.common;

import android.app.Activity;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class TextViewUtil {

	private Activity act;
	private TextView textView;

	public TextViewUtil(Activity act) {
		this.act = act;
	}

	public TextViewUtil id(int id) {
		textView = (TextView) act.findViewById(id);
		return this;
	}

	public TextViewUtil text(String text) {
		textView.setText(text);
		return this;
	}

	public TextViewUtil backgroup(int resId) {
		textView.setBackgroundResource(resId);
		return this;
	}

	public TextViewUtil clicked(OnClickListener listener) {
		textView.setOnClickListener(listener);
		return this;
	}

	/**
	 * Returns the view from the last id() call, or null if id() was never called.
	 */
	public TextView getTextView() {
		return textView;
	}
}
