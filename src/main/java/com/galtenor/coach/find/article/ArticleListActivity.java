/*
 * Shows the shared plain layout under a fixed header title, and the left back control only
 * finishes the screen. No intent extras are read here, so type, topicId and the rest go unused.
 */
package com.galtenor.coach.find.article;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 专题 (a topic's articles), opened with type, topicId, topicName, topicDesc and topicImage.
 */
public class ArticleListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header and back views are looked up after this call, because findViewById needs the
		// inflated layout.
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("专题");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
