/*
 * Puts the shared plain layout up with a fixed header title, and the left back control finishes
 * the screen. The comma-joined courseIds extra is not read by this code.
 */
package com.galtenor.coach.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 发送学员 (send courses to members), opened with the comma-joined courseIds.
 */
public class SendMenberListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("发送学员");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
