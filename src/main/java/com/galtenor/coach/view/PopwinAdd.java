/*
 * A drop-down popup with a course entry and an appointment entry that report ADD_COURSE or
 * ADD_APPOINT to the base class's listener after closing the popup. afterShow positions the
 * content from the anchor width and several dimension resources, with a fixed top margin.
 */
package com.galtenor.coach.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galtenor.coach.R;

public class PopwinAdd extends PopwinAbstrat implements View.OnClickListener {

	public static final int ADD_COURSE = 1;
	public static final int ADD_APPOINT = 2;


	public PopwinAdd(Context c) {
		super(c);
	}

	@Override
	public android.view.View getView() {
		View inflateView = mInflater.inflate(R.layout.pop_course,
				null);
		// Kept as plain Views, since only click listeners are attached here.
		tv_add_course = inflateView
				.findViewById(R.id.tv_add_course);
		tv_add_appoint = inflateView
				.findViewById(R.id.tv_add_appoint);
		tv_add_course.setOnClickListener(this);
		tv_add_appoint.setOnClickListener(this);
		return inflateView;
	};

	@Override
	public void afterShow(View anchor, int xoff, int yoff, int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPop.getContentView()
				.getLayoutParams();
		int marginRight = mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_right);
		int marginRight2 = mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_add_margin_right);
		int marginTop=mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_add_margin_top);
		int paddingLeft=mContext.getResources().getDimensionPixelSize(
				R.dimen.icon_p_add_padding_left);
		// For example, with an anchor of 100px and paddingLeft 20px, the first term is 40, and
		// icon_p_right minus icon_p_add_margin_right is then added.
		params.rightMargin = (anchor.getWidth()-paddingLeft) / 2 + marginRight
				- marginRight2;
		params.topMargin=marginTop;
	}

	private View tv_add_course, tv_add_appoint;

	@Override
	public void onClick(View v) {
		// Closes first; the selection is reported only if a listener was set.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_add_course:
			if (mSelecte != null) {
				mSelecte.onItemSelect(this, v, ADD_COURSE);
			}
			break;

		case R.id.tv_add_appoint:
			if (mSelecte != null) {
				mSelecte.onItemSelect(this, v, ADD_APPOINT);
			}
			break;
		default:
			break;
		}
	}
}
