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
	private String type;
	private String topicId;
	private String topicName;
	private String topicDesc;
	private String topicImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		type = getIntent().getStringExtra("type");
		topicId = getIntent().getStringExtra("topicId");
		topicName = getIntent().getStringExtra("topicName");
		topicDesc = getIntent().getStringExtra("topicDesc");
		topicImage = getIntent().getStringExtra("topicImage");
		((TextView) findViewById(R.id.headMiddle)).setText("专题");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
