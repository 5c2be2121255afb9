/*
 * Shows the shared plain layout under a fixed header title, and the left back control finishes it.
 * No intent data is read and no content is loaded.
 */
package com.galtenor.coach.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 社区 (the circle), opened from the message tab.
 */
public class ShequActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("社区");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
