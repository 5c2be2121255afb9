/*
 * Shows a course's comments and likes as two tabs in one fragment container, using
 * KeChengPingLunFragment2 as the comment tab. The "commentCount" and "favourCount" intent extras
 * label the tabs. Tapping a tab moves the selected state and the text colours to it and swaps in
 * its fragment. Both fragments are built once in initView and reused on every switch.
 */
package com.galtenor.coach.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseFragmentActivity;
import com.galtenor.coach.util.AQuery;

public class KeChengPingLunActivity2 extends BaseFragmentActivity implements View.OnClickListener {
	private AQuery aq;
	private View view;
	private LinearLayout[] tabs = new LinearLayout[2];

	private Fragment[] fragments;
	private KeChengPingLunFragment2 pingLunFragment;
	private KeChengZanFragment zanFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quanzi_pinglun);
		aq = AQuery.get(act);
		initView();
	}

	private void initView() {
		// commentCount评论 favourCount点赞
		String commentCount = getIntent().getStringExtra("commentCount");
		String favourCount = getIntent().getStringExtra("favourCount");
		// The comment tab starts with the count from the extra. The number is shown alone, while
		// the like tab gets a "赞 :" prefix.
		aq.id(R.id.tab11).text(commentCount + "");
		aq.id(R.id.tab22).text("赞 :" + favourCount);
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.headMiddle).text("评论");
		tabs[0] = (LinearLayout) findViewById(R.id.tab111);
		tabs[0].setOnClickListener(this);
		tabs[1] = (LinearLayout) findViewById(R.id.tab222);
		tabs[1].setOnClickListener(this);
		// Tab 0 starts selected to match the first fragment shown below.
		tabs[0].setSelected(true);
		pingLunFragment = new KeChengPingLunFragment2();
		zanFragment = new KeChengZanFragment();

		fragments = new Fragment[] { pingLunFragment, zanFragment };

		setShowFragment(0);

	}

	// 根据传入的index参数来显示对应的fragment。
	@SuppressLint("NewApi")
	protected void setShowFragment(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace() swaps out whatever fragment is in the container. Passing the same instances
		// back means each tab is reused rather than rebuilt.
		transaction.replace(R.id.fragment, fragments[index]);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.tab111:
			tabs[0].setSelected(true);
			tabs[1].setSelected(false);
			aq.id(R.id.tv11).textColor(getResources().getColor(R.color.black));
			aq.id(R.id.tab11).textColor(getResources().getColor(R.color.black));
			aq.id(R.id.tab22).textColor(getResources().getColor(R.color.bg_lv3));
			setShowFragment(0);
			break;
		// Selecting the like tab greys out both comment-tab labels, tv11 and tab11, and darkens
		// tab22.
		case R.id.tab222:
			tabs[1].setSelected(true);
			tabs[0].setSelected(false);
			aq.id(R.id.tv11).textColor(getResources().getColor(R.color.bg_lv3));
			aq.id(R.id.tab11).textColor(getResources().getColor(R.color.bg_lv3));
			aq.id(R.id.tab22).textColor(getResources().getColor(R.color.black));
			setShowFragment(1);
			break;
		}
	}
}
