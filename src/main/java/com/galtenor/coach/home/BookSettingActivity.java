/*
 * Shows the shared plain layout under a fixed header title, and the left back control finishes the
 * screen. The toPage extra is not read by this code, so every caller sees the same screen.
 */
package com.galtenor.coach.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 预约设置 (booking settings), opened with toPage while booking is off.
 */
public class BookSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("预约设置");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
