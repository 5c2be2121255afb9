/*
 * Decodes the image file named by the "imgPath" extra into an ImageView placed in the plain
 * content area. The header's right text becomes a confirm button that hands the same path back to
 * the caller with RESULT_OK. The back control finishes without setting a result.
 */
package com.galtenor.coach.me;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;

/**
 * 照片预览: shows the photo at "imgPath"; confirming returns the same path under "imgPath" with
 * RESULT_OK, back returns nothing.
 */
public class CameraPreviewActivity extends BaseActivity {
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain);
		imgPath = getIntent().getStringExtra("imgPath");
		((TextView) findViewById(R.id.headMiddle)).setText("预览");
		findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView iv = new ImageView(this);
		// decodeFile returns null when the file is missing or cannot be decoded, and that leaves
		// the view blank. The bitmap is decoded at its full size.
		iv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
		((ViewGroup) findViewById(R.id.plain_content)).addView(iv);
		TextView ok = (TextView) findViewById(R.id.headRight);
		ok.setText("确定");
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is returned exactly as it was received; nothing is copied or changed.
				setResult(RESULT_OK, new Intent().putExtra("imgPath", imgPath));
				finish();
			}
		});
	}
}
