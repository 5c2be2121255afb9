package com.galtenor.coach.crop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galtenor.coach.base.BaseActivity;

import java.io.File;

/**
 * Takes a photo with the system camera into the file at the "path" extra and finishes RESULT_OK
 * when the camera does; any other outcome finishes without a result.
 */
public class TakePhoteActivity extends BaseActivity {
	private static final int TO_CAMERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation, so a recreated screen does not open a second camera.
		if (savedInstanceState == null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getIntent().getStringExtra("path"))));
			startActivityForResult(intent, TO_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_CAMERA && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
		finish();
	}
}
