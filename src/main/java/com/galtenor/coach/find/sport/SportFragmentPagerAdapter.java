/*
 * Supplies the carousel pages by mapping each position onto the advert list with position % len,
 * while reporting Integer.MAX_VALUE pages so swiping seems endless. len is fixed at construction,
 * and the list must be non-empty because len is the divisor.
 */
package com.galtenor.coach.find.sport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galtenor.coach.entity.Advert;

import java.util.List;

public class SportFragmentPagerAdapter extends FragmentPagerAdapter {

	private int len;
	private List<Advert> advertList;

	public SportFragmentPagerAdapter(FragmentManager fm,
									 List<Advert> advertList) {
		super(fm);

		this.advertList = advertList;
		len = advertList.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new SportViewPagerFragment();
		Bundle bundle = new Bundle();
		// Wraps the position onto the list; for example, with len 3, position 31 gives advert 1.
		bundle.putSerializable("advert", advertList.get(position % len));
		fragment.setArguments(bundle);

		return fragment;

	}

	@Override
	public int getCount() {
		//设置成最大，使其可以左右循环滑动
		return Integer.MAX_VALUE;
	}


}
