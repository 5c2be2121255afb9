/*
 * Inflates the shared plain layout as the tab's view, hides its back control and sets the header
 * text. Passing false for attachToRoot leaves adding the view to the fragment framework.
 */
package com.galtenor.coach.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseFragment;

/**
 * The "me" tab (我的).
 */
public class UserCenterFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_plain, container, false);
		// A tab has nothing to go back to.
		view.findViewById(R.id.left1).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.headMiddle)).setText("我的");
		return view;
	}
}
