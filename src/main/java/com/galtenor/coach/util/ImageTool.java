/*
 * Turns a gallery pick result into a local file path and adds bitmap helpers to decode,
 * center-crop to a square and scale. getLocalImageUrl first returns the path of a file URI, then
 * tries the media store DATA column. Last, it copies the content stream into a timestamped .jpg
 * under xingan/image.
 */
package com.galtenor.coach.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageTool {

	/**
	 * 相册选图返回的图片路径。媒体库没有给出路径时，把图片复制到 xingan/image 下再返回。
	 */
	public static String getLocalImageUrl(Context context, Intent data) {
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// Null here means the cursor was null, had no row or held no value, so the content is
		// copied into a file of its own. An IOException leaves path null, and null is returned.
		if (path == null) {
			try {
				File file = File.createTempFile("image_" + FileTool.getDateFileName(),
						".jpg", FileTool.createFile("xingan", "image"));
				InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				path = file.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/** 读取图片文件 */
	public static Bitmap readImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 从中间裁成正方形 */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For 400x300 the side is 300, so the x offset is 50 and the y offset 0; equal strips are
		// trimmed from the longer dimension.
		int side = Math.min(w, h);
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	/** 缩放到指定宽高 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
