/*
 * Resolves a dir/subDir folder under external storage and creates it with any missing parents. It
 * also produces yyyyMMddHHmmss timestamp strings for file names; the download and image helpers
 * store their files in these folders.
 */
package com.galtenor.coach.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileTool {

	/** SD卡上的目录 dir/subDir，不存在时创建 */
	public static File createFile(String dir, String subDir) {
		File file = new File(Environment.getExternalStorageDirectory(), dir
				+ File.separator + subDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/** 以当前时间命名：yyyyMMddHHmmss */
	public static String getDateFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
				.format(new Date());
	}
}
