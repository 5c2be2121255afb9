/*
 * A popup built from the pop_cover layout: tapping its rl_cover area dismisses it and reports
 * COVER to the listener. The constructors only pass size and animation style on to the base class.
 */
package com.galtenor.coach.view;

import android.content.Context;
import android.view.View;

import com.galtenor.coach.R;

public class PopwinCover extends PopwinAbstrat implements View.OnClickListener {
	public static final int COVER = 1;

	public PopwinCover(Context c) {
		super(c);
	}
	
	public PopwinCover(Context c, int width, int height) {
		super(c,width,height);
	}
	
	public PopwinCover(Context c, int width, int height, int anim) {
		super(c, width, height, anim);
	}

	@Override
	public View getView() {
		View inflateView = mInflater.inflate(R.layout.pop_cover,
				null);
		// Only rl_cover gets a listener, so taps elsewhere in the content report nothing.
		inflateView.findViewById(R.id.rl_cover).setOnClickListener(this);
		return inflateView;
	};

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.rl_cover:
			if (mSelecte != null) {
				mSelecte.onItemSelect(this, v, COVER);
			}
			break;

		default:
			break;
		}
	}
}
