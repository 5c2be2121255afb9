/*
 * Sets up process-wide state when the app starts: the UserInfo singleton, the "coach" preferences
 * wrapper, screen info and the image loader. Its static fields are shared by every screen.
 * UserInfo.init runs first in onCreate, so later code can call UserInfo.getUserInfo.
 */
package com.galtenor.coach.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galtenor.coach.common.UserInfo;
import com.galtenor.coach.util.NetworkUtil;
import com.galtenor.coach.util.ScreenInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imlib.RongIMClient;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MApplication extends Application {

	public static Preferences sharedPreferences;
	/**
	 * Starts true and changes only when mNetworkBroadcastReceiver gets a broadcast.
	 */
	public static boolean isConnect = true;
	public static RongIMClient mRongIMClient;
	// 拍照、裁剪的输出文件
	public static String outFile = "";
	/**
	 * Filled and emptied by BaseActivity and BaseFragmentActivity, one soft reference per live
	 * screen.
	 */
	public static List<SoftReference<Activity>> actList = new ArrayList<SoftReference<Activity>>();
	public static ScreenInfo screenInfo;

	// 网络状态监听
	public static BroadcastReceiver mNetworkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-checks connectivity on each broadcast the receiver gets, instead of trusting the
			// intent's contents.
			isConnect = NetworkUtil.checkNetwork(context);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		UserInfo.init(this);
		// The "coach" file is private to the app, and the wrapper creates its single editor here.
		sharedPreferences = new Preferences(getSharedPreferences("coach", Context.MODE_PRIVATE));
		screenInfo = new ScreenInfo(this);
		// Images are cached in both memory and disk by default. ImageLoader must be initialised
		// before any image display call.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}

	/** 应用的SharedPreferences，写入后commit保存 */
	public static class Preferences {
		private SharedPreferences sp;
		/**
		 * One editor is shared by all puts. Its changes are neither saved nor returned by
		 * getString until commit runs.
		 */
		private SharedPreferences.Editor editor;

		public Preferences(SharedPreferences sp) {
			this.sp = sp;
			this.editor = sp.edit();
		}

		public String getString(String key, String defValue) {
			return sp.getString(key, defValue);
		}

		public void putString(String key, String value) {
			editor.putString(key, value);
		}

		public void commit() {
			// Writes the pending edits synchronously. The boolean success result is ignored.
			editor.commit();
		}
	}
}
