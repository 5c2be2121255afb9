/*
 * Shows a network image in an ImageView through the Universal Image Loader singleton, with memory
 * and disk caching, an optional placeholder and optional rounded corners. After a load completes,
 * the optional Process receives the bitmap. After a failed load with a distinct, non-empty
 * failUrl, the method calls itself with failUrl and an empty fallback, so at most one retry
 * follows.
 */
package com.galtenor.coach.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 网络图片显示
 */
public class ImageLoaderUt {

	/** 图片加载完成后的处理，由它决定怎样显示 */
	public interface Process {
		void process(String imageUri, View view, Bitmap loadedImage);
	}

	public static void displayImage(boolean useRound, ImageView imageView, String url,
			String failUrl, int defRes) {
		displayImage(useRound, imageView, url, failUrl, defRes, null);
	}

	/**
	 * @param useRound 圆角显示
	 * @param failUrl url 加载失败时改用的地址，可为空
	 * @param defRes 加载中、失败、地址为空时的图片，小于等于0为没有
	 */
	public static void displayImage(final boolean useRound, final ImageView imageView,
			String url, final String failUrl, final int defRes, final Process process) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true);
		// For defRes 0 or below, no image is set for the loading, empty-URI or failed states.
		if (defRes > 0) {
			builder.showImageOnLoading(defRes).showImageForEmptyUri(defRes)
					.showImageOnFail(defRes);
		}
		if (useRound) {
			// The displayer rounds the corners with a radius of 10 pixels.
			builder.displayer(new RoundedBitmapDisplayer(10));
		}
		ImageLoader.getInstance().displayImage(url, imageView, builder.build(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (process != null) {
							process.process(imageUri, view, loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// The equals check stops failUrl from retrying itself, and the empty
						// failUrl passed in the recursive call ends the chain.
						if (!TextUtils.isEmpty(failUrl) && !failUrl.equals(imageUri)) {
							displayImage(useRound, imageView, failUrl, "", defRes, process);
						}
					}
				});
	}
}
