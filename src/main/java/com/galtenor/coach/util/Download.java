/*
 * Downloads a URL on a new thread into a file under external storage xingan/download, named by the
 * hex hash of the URL, and posts the local path to the main thread. prepare must run before
 * download, because post uses the Handler that prepare creates. cancle sets a volatile flag that
 * stops the copy loop, skips the rename and drops any callback still queued.
 */
package com.galtenor.coach.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载文件到 SD卡 xingan/download，在主线程回调
 */
public class Download {

	/** 下载回调，在主线程执行 */
	public static abstract class AbstractDownload {
		/** @param url 下载好的本地文件路径 */
		public void onSuccess(String url) {
		}
	}

	private Handler mHandler;
	private volatile boolean canceled;
	private volatile HttpURLConnection conn;

	public void prepare() {
		mHandler = new Handler(Looper.getMainLooper());
		canceled = false;
	}

	/**
	 * @param useCache 已下载过的直接返回本地文件
	 */
	public void download(final String url, boolean useCache, final AbstractDownload callback) {
		final File file = new File(FileTool.createFile("xingan", "download"),
				Integer.toHexString(url.hashCode()));
		if (useCache && file.exists()) {
			post(callback, file);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Data is written to a .tmp file and renamed only after an uncancelled full copy,
				// so the cached name appears only for finished downloads.
				File tmp = new File(file.getPath() + ".tmp");
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					int len;
					while (!canceled && (len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
					if (!canceled && tmp.renameTo(file)) {
						post(callback, file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success, failure and cancel alike; after a successful rename the .tmp
				// file no longer exists.
				tmp.delete();
			}
		}.start();
	}

	private void post(final AbstractDownload callback, final File file) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!canceled) {
					callback.onSuccess(file.getPath());
				}
			}
		});
	}

	/** 取消下载，之后不再回调 */
	public void cancle() {
		canceled = true;
		// The volatile field is read once into a local, so the null check and disconnect use the
		// same connection even if the download thread replaces it.
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}
}
