/*
 * Uses the shared activity_plain layout with the title 发送课程. The left1 header button calls
 * finish() to return to the chat.
 */
package com.galtenor.coach.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 发送课程 (pick a course to send), opened from a chat.
 */
public class SendKechengListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("发送课程");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
