/*
 * Shows the mobile-validation screen on the shared plain layout and sets its header title. The
 * left header button only calls finish(), so the user returns to whichever screen started this
 * activity.
 */
package com.galtenor.coach;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.base.BaseActivity;

/**
 * 验证手机 (validate the mobile), opened after sendCode with the mobile.
 */
public class RegisterValidateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("验证手机");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
