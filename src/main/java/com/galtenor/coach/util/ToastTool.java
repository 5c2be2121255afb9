/*
 * Shows short or long system toasts, or a titled PopwinToast. showTaskDialog builds the content as
 * 积分+ followed by the score, so score 5 shows 积分+5.
 */
package com.galtenor.coach.util;

import android.content.Context;
import android.widget.Toast;

import com.galtenor.coach.view.PopwinToast;

/**
 * 提示工具
 */
public class ToastTool {

	public static void showShortMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** 带标题和内容的弹出提示，1.5秒后自动消失 */
	public static void show(Context context, String title, String content) {
		new PopwinToast(context).show(title, content);
	}

	/** 完成任务的提示：任务名和获得的积分 */
	public static void showTaskDialog(Context context, String subject, String score) {
		show(context, subject, "积分+" + score);
	}
}
