/*
 * Shows a three-page introduction pager with two buttons that leave it: one opens the web
 * registration screen and the other opens the coach login screen. onCreate sets a flag in the
 * "guide" preferences, inflates three pages into viewList and only then attaches pagerAdapter. The
 * adapter reads viewList and imgGuide by the same position. Both buttons finish the activity after
 * starting the next screen, so it is not left on the back stack.
 */
package com.galtenor.coach.jiaolian;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

//介绍界面
public class CoachGuideActivity extends BaseActivity implements OnClickListener{

	/**
	 * Holds the page views in display order; the adapter's page count is this list's size.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Holds one background image per page, indexed by pager position, so it needs at least as many
	 * entries as viewList has views.
	 */
	private int[] imgGuide = new int[] { R.drawable.guide_coach_icon01,
			R.drawable.guide_coach_icon02, R.drawable.guide_coach_icon03 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_register).setOnClickListener(this);
		findViewById(R.id.btn_guide_sign).setOnClickListener(this);
		ViewPager guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		// Each time the activity is created, false is stored under the key "frist" and committed
		// at once.
		SharedPreferences shared = getSharedPreferences("guide", Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putBoolean("frist", false);
		edit.commit();
		LayoutInflater inflater =LayoutInflater.from(act);
		// All three pages inflate the same item layout without a parent; they differ only in the
		// background set in instantiateItem.
		View view01 =inflater.inflate(R.layout.activity_guide_item, null);
		viewList.add(view01);
		View view02 = inflater.inflate(R.layout.activity_guide_item, null);
		viewList.add(view02);
		View view03 = inflater.inflate(R.layout.activity_guide_item, null);
		viewList.add(view03);
		
		// The adapter is set after the views are added, so getCount reports 3 on the pager's first
		// query.
		guide_viewpager.setAdapter(pagerAdapter);


		
	}
	
	/**
	 * The adapter is created with the activity object, before onCreate runs, but it reads viewList
	 * only when the pager calls it.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// matches a page to its view.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view from the container so that instantiateItem can add the same
			// instance again later.
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view =viewList.get(position);
			view.setBackgroundResource(imgGuide[position]);
			container.addView(view);

			return view;
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_register:
			Intent intent=new Intent();
			intent.putExtra("url", "http://www.coachapp.example/coachapp/app/index.html#/register");
			intent.setClass(act, CoachRegisterWebActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.btn_guide_sign:
			startActivity(new Intent(act, CoachLoginActivity.class));
			finish();
			break;
		default:
			break;
		}
		
	}
	
}
