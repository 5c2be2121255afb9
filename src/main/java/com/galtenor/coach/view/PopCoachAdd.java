/*
 * A popup menu with two entries, "新建课程" and "邀请上课". Tapping either entry dismisses the popup and
 * reports ADD_COURSE or ADD_APPOINT to the listener held by the base class. After the popup is
 * shown as a drop-down, afterShow sets the content's right margin relative to the anchor width.
 */
package com.galtenor.coach.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtenor.coach.R;

public class PopCoachAdd extends PopwinAbstrat implements View.OnClickListener {
	public static final int ADD_COURSE = 1;
	public static final int ADD_APPOINT = 2;

	public PopCoachAdd(Context c) {
		super(c);
	}

	@Override
	public android.view.View getView() {
		// This is called from the base constructor; the two TextView fields have no initializers,
		// so what is assigned here survives the subclass's own construction.
		View inflateView = mInflater.inflate(R.layout.pop_course,
				null);
		tv_add_course = (TextView) inflateView
				.findViewById(R.id.tv_add_course);
		tv_add_appoint = (TextView) inflateView
				.findViewById(R.id.tv_add_appoint);
		tv_add_course.setText("新建课程");
		tv_add_appoint.setText("邀请上课");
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
		// The right margin is half the anchor width plus icon_p_right minus
		// icon_p_add_margin_right.
		params.rightMargin = anchor.getWidth() / 2 + marginRight -marginRight2;
	}

	private TextView tv_add_course, tv_add_appoint;

	@Override
	public void onClick(View v) {
		// Dismisses before dispatching, so the listener sees the popup already closed.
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
