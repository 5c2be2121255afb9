/*
 * Shows the shared plain layout with a fixed header title, and the left back control finishes it.
 * The toPage extra is not read here, and this code never registers in MApplication.actList itself.
 */
package com.galtenor.coach.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 创建课程 (create a course), opened with toPage; KechengAddActivity2 finishes it through MApplication.actList.
 */
public class CreateCourseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("创建课程");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
