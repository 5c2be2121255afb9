/*
 * Thin wrappers over ImageLoaderUt without rounded corners and without a Process callback, one
 * with no fallback URL and one with a fallback URL.
 */
package com.galtenor.coach.util;

import android.widget.ImageView;

/**
 * 网络图片显示（不带圆角）
 */
public class ImageLoaderUtil {

	/** defRes 为加载中、失败、地址为空时的图片，0为没有 */
	public static void displaySrcImageView(ImageView imageView, String url, int defRes) {
		ImageLoaderUt.displayImage(false, imageView, url, "", defRes);
	}

	/** 先加载 url（如缩略图），失败时改用 failUrl */
	public static void displayImageView(ImageView imageView, String url, String failUrl,
			int defRes) {
		ImageLoaderUt.displayImage(false, imageView, url, failUrl, defRes);
	}
}
