/*
 * A fluent helper for image views. id() looks up an ImageView in the activity, and each later call
 * acts on that view and returns this. id() must come first or the calls throw
 * NullPointerException.
 */
package com.galtenor.coach.common;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class ImageViewUtil {

	private Activity act;
	private ImageView imageView;

	public ImageViewUtil(Activity act) {
		this.act = act;
	}

	public ImageViewUtil id(int id) {
		// The cast throws ClassCastException if the id belongs to a view that is not an ImageView.
		imageView = (ImageView) act.findViewById(id);
		return this;
	}

	public ImageViewUtil image(int resId) {
		imageView.setImageResource(resId);
		return this;
	}

	public ImageViewUtil background(int resId) {
		imageView.setBackgroundResource(resId);
		return this;
	}

	public ImageViewUtil visible() {
		imageView.setVisibility(View.VISIBLE);
		return this;
	}

	public ImageViewUtil clicked(OnClickListener listener) {
		imageView.setOnClickListener(listener);
		return this;
	}
}
