package com.galtenor.coach.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseFragment;
import com.galtenor.coach.find.sport.SportFragment;

/**
 * The find tab: shows SportFragment as its child.
 */
public class FindFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find, container, false);
		// Added once; when the tab comes back the child finds its container again by id.
		if (getChildFragmentManager().findFragmentById(R.id.find_content) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.find_content, new SportFragment()).commit();
		}
		return view;
	}
}
