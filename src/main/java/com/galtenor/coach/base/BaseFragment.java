/*
 * Keeps the host activity in act from onAttach on. The cast means a host that is not a
 * FragmentActivity throws ClassCastException.
 */
package com.galtenor.coach.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment {

	protected FragmentActivity act;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act = (FragmentActivity) activity;
	}
}
