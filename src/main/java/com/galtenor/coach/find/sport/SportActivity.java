/*
 * Titles the shared plain layout with the "title" intent extra, and the left back control finishes
 * the screen. The type extra is not read here.
 */
package com.galtenor.coach.find.sport;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 达人推荐 and the like: titled by the "title" extra, with type.
 */
public class SportActivity extends BaseActivity {
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		// A missing extra gives null, which TextView.setText shows as empty text.
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.headMiddle)).setText(title);
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
