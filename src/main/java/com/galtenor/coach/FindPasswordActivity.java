/*
 * Shows the find-password screen on the shared plain layout and sets the header title. The
 * header's left button closes the activity, and the screen keeps no state of its own.
 */
package com.galtenor.coach;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.base.BaseActivity;

/**
 * 找回密码 (find password), opened from the sign-in screen.
 */
public class FindPasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("找回密码");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
