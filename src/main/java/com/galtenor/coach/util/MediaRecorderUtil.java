/*
 * Records microphone audio as AMR narrowband to a path. start and stop work as a pair, and
 * mRecorder is null whenever nothing is recording, which lets stop return early.
 */
package com.galtenor.coach.util;

import android.media.MediaRecorder;

/**
 * 录音，写入 AMR 文件
 */
public class MediaRecorderUtil {

	private MediaRecorder mRecorder;

	public void start(String path) {
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// 没有录音权限或麦克风被占用
			e.printStackTrace();
			// Nulling the field after release makes a later stop a no-op.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音太短，没有数据
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
	}
}
