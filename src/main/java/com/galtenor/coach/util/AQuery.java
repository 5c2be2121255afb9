/*
 * Holds either an activity or a root view, looks up a view by id as the current selection, and
 * applies setters to it. Each setter returns this for chaining. A setter does nothing when the
 * selection is null or is the wrong type for it.
 */
package com.galtenor.coach.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 按 id 找到视图后链式设置：aq.id(R.id.xx).text("..").visible().clicked(l)
 */
public class AQuery {

	private Activity act;
	private View root;
	private View view;

	public static AQuery get(Activity act) {
		AQuery aq = new AQuery();
		aq.act = act;
		return aq;
	}

	public static AQuery get(View root) {
		AQuery aq = new AQuery();
		aq.root = root;
		return aq;
	}

	public AQuery id(int id) {
		// A root, when set, takes priority; an AQuery made with get(Activity) searches the whole
		// activity layout. An id that is not found makes the selection null.
		view = root != null ? root.findViewById(id) : act.findViewById(id);
		return this;
	}

	public AQuery text(CharSequence text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		return this;
	}

	public AQuery image(int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		}
		return this;
	}

	public AQuery visible() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public AQuery invisible() {
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	public AQuery clicked(View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return this;
	}

	public AQuery textColor(int color) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		}
		return this;
	}

	public AQuery backgroundColor(int color) {
		if (view != null) {
			view.setBackgroundColor(color);
		}
		return this;
	}

	public CharSequence getText() {
		// Unlike the setters, this casts without a check, so the selection must be a non-null
		// TextView.
		return ((TextView) view).getText();
	}
}
