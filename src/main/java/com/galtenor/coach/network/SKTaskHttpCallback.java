/*
 * Wraps a caller's callback with a loading dialog and an error toast. start may show the dialog,
 * error toasts errorTip before forwarding, end dismisses the dialog if it was shown, and success
 * only forwards. Build fills one instance with a context, flags and the wrapped callback, and
 * build returns that instance.
 */
package com.galtenor.coach.network;

import android.content.Context;

import com.galtenor.coach.R;
import com.galtenor.coach.common.DialogView;
import com.galtenor.coach.entity.TaskResult;
import com.galtenor.coach.util.ToastTool;

/**
 * 请求回调：请求时显示加载框，出错时提示
 */
public class SKTaskHttpCallback<T> implements TaskIHttpCallBack<T> {

	private Context context;
	private boolean showDialog;
	/**
	 * Toast text used unless Build.errorTip replaces it.
	 */
	private int errorTip = R.string.tips_load_error;
	private AbsTaskHttpCallBack<T> callBack;

	@Override
	public void start(int tag) {
		if (showDialog) {
			DialogView.creatLoadingDialog(context, "", 0);
		}
		// callBack must be set through Build.callback before any request starts, or this call
		// throws a NullPointerException.
		callBack.start(tag);
	}

	@Override
	public void success(int tag, TaskResult<T> result) {
		callBack.success(tag, result);
	}

	@Override
	public void error(int tag, String desc) {
		// The toast shows on every error, whether the desc is "01" or "02", before the wrapped
		// callback sees the error.
		ToastTool.showShortMsg(context, context.getString(errorTip));
		callBack.error(tag, desc);
	}

	@Override
	public void end(int tag) {
		if (showDialog) {
			DialogView.dismiss();
		}
		callBack.end(tag);
	}

	public static abstract class AbsTaskHttpCallBack<T> extends TaskHttpCallBack<T> {
	}

	public static class Build<E> {
		/**
		 * Each Build fills this single instance, so calling build twice returns the same object.
		 */
		@SuppressWarnings("rawtypes")
		private SKTaskHttpCallback callback = new SKTaskHttpCallback();

		public Build(Context context) {
			callback.context = context;
		}

		public Build<E> showDialog() {
			callback.showDialog = true;
			return this;
		}

		public Build<E> errorTip(int resId) {
			callback.errorTip = resId;
			return this;
		}

		@SuppressWarnings("unchecked")
		public Build<E> callback(AbsTaskHttpCallBack<?> callBack) {
			callback.callBack = callBack;
			return this;
		}

		@SuppressWarnings("rawtypes")
		public SKTaskHttpCallback build() {
			return callback;
		}
	}
}
