/*
 * Does the same registration as BaseActivity for FragmentActivity screens. onDestroy removes by
 * the stored reference instance, because SoftReference keeps Object identity equality.
 */
package com.galtenor.coach.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.SoftReference;

public class BaseFragmentActivity extends FragmentActivity {

	protected FragmentActivity act;
	private SoftReference<android.app.Activity> reference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		reference = new SoftReference<android.app.Activity>(this);
		MApplication.actList.add(reference);
	}

	@Override
	protected void onDestroy() {
		MApplication.actList.remove(reference);
		super.onDestroy();
	}
}
