package com.galtenor.coach.dongtai;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 动态 (a member's posts), opened with memberId, userType and attention, all as strings.
 */
public class DongTaiActivity extends BaseActivity {
	private String memberId;
	private String userType;
	private String attention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		memberId = getIntent().getStringExtra("memberId");
		userType = getIntent().getStringExtra("userType");
		attention = getIntent().getStringExtra("attention");
		((TextView) findViewById(R.id.headMiddle)).setText("动态");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
