/*
 * Registers each activity in MApplication.actList as a soft reference on create, and removes that
 * same reference object on destroy.
 */
package com.galtenor.coach.base;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.SoftReference;

public class BaseActivity extends Activity {

	protected Activity act;
	private SoftReference<Activity> reference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		reference = new SoftReference<Activity>(this);
		MApplication.actList.add(reference);
	}

	@Override
	protected void onDestroy() {
		MApplication.actList.remove(reference);
		super.onDestroy();
	}
}
