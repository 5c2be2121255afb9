/*
 * Starts the system camera, the gallery picker or the crop activity for a result and returns at
 * once. Images move by file URI: the camera writes to the file given as EXTRA_OUTPUT, and cutImage
 * reads one file and writes its square result to another.
 */
package com.galtenor.coach.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 启动系统相机、相册、裁剪，结果回到 act 的 onActivityResult(requestCode)
 */
public class IntentTool {

	/**
	 * 拍照，照片写入 path。outPath 与 type 由调用方带来（裁剪输出在返回后另行指定），这里不用。
	 */
	public static void camera(Activity act, String path, String outPath, int type,
			int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		act.startActivityForResult(intent, requestCode);
	}

	/** 从相册选一张图片 */
	public static void localImage(Activity act, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		act.startActivityForResult(intent, requestCode);
	}

	/** 把 path 的图片裁成正方形，写入 outPath */
	public static void cutImage(Activity act, String path, String outPath, int requestCode) {
		// Targets the crop action by its action string and asks for a 1:1 aspect ratio at 300x300.
		// Because return-data is false, the JPEG goes to the outPath file instead of coming back
		// in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		act.startActivityForResult(intent, requestCode);
	}
}
