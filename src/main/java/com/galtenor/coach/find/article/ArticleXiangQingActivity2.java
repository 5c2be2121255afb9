/*
 * Shows the shared plain layout with a fixed header title, and its left back control finishes the
 * screen. The articleId, coachId, imgPath and title extras are not read by this code.
 */
package com.galtenor.coach.find.article;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 文章 (article detail), opened with articleId, coachId, imgPath and title.
 */
public class ArticleXiangQingActivity2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		((TextView) findViewById(R.id.headMiddle)).setText("文章");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
