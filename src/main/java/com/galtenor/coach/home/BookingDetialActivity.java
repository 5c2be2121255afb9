/*
 * Sets the shared plain layout with a fixed header title, and the left back control finishes the
 * screen. No intent extras are read and no booking data is loaded here.
 */
package com.galtenor.coach.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 预约详情 (booking detail), opened from the home tab once booking is on.
 */
public class BookingDetialActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("预约详情");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
