/*
 * Puts the shared plain layout on screen under a fixed header title, and the left back control
 * finishes it. No intent data is read and nothing else is set up.
 */
package com.galtenor.coach.find.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 搜索 (search), opened from the home tab.
 */
public class KechengTypeActivity2 extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("搜索");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
