/*
 * Builds the comment screen. onCreate sets the layout and calls initView, which wires the back
 * button and both tab headers to onClick, marks the first tab selected, creates both fragments
 * once and shows index 0. Later taps reuse those same two instances, so each tab keeps its own
 * fragment object across switches, while setShowFragment swaps whichever one sits in the
 * container.
 */
package com.galtenor.coach.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseFragmentActivity;
import com.galtenor.coach.util.AQuery;

/**
 * Message comments with two tabs. Index 0 shows the comments the coach received
 * (MessagCommentFragment) and index 1 the coach's own (MyMessagCommentFragment), each swapped
 * into R.id.fragment.
 */
public class PingLunActivity extends BaseFragmentActivity implements View.OnClickListener {
	private AQuery aq;
	private LinearLayout[] tabs = new LinearLayout[2];

	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_pinglun);
		aq = AQuery.get(act);
		initView();
	}

	private void initView() {
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.headMiddle).text("评论");
		tabs[0] = (LinearLayout) findViewById(R.id.tab111);
		tabs[0].setOnClickListener(this);
		tabs[1] = (LinearLayout) findViewById(R.id.tab222);
		tabs[1].setOnClickListener(this);
		tabs[0].setSelected(true);

		// Created once here. The order must match the indexes onClick passes: 0 for tab111 and 1
		// for tab222.
		fragments = new Fragment[] { new MessagCommentFragment(), new MyMessagCommentFragment() };

		setShowFragment(0);
	}

	// 根据传入的index参数来显示对应的fragment。
	protected void setShowFragment(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace takes out the fragment currently in R.id.fragment before adding the chosen one,
		// so only one list is attached at a time.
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
			// The active tab's label turns black and the other tab's turns bg_lv3.
			aq.id(R.id.tab11).textColor(getResources().getColor(R.color.black));
			aq.id(R.id.tab22).textColor(getResources().getColor(R.color.bg_lv3));
			setShowFragment(0);
			break;
		case R.id.tab222:
			tabs[1].setSelected(true);
			aq.id(R.id.tab11).textColor(getResources().getColor(R.color.bg_lv3));
			aq.id(R.id.tab22).textColor(getResources().getColor(R.color.black));
			setShowFragment(1);
			break;
		}
	}
}
