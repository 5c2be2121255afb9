/*
 * Manages one shared loading dialog through static state. creatLoadingDialog dismisses any
 * previous dialog, builds a spinning icon with an optional message, and shows it.
 */
package com.galtenor.coach.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.coach.R;

public class DialogView {

	private static Dialog loadingDialog;
	// 加载框是否在显示
	public static boolean isShowing;

	/** 加载中的对话框，图标旋转 */
	public static void creatLoadingDialog(Context context, String msg, int imgRes) {
		// Closing the old dialog first keeps at most one loading dialog tracked.
		dismiss();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageView img = new ImageView(context);
		// An imgRes of 0 selects the app logo instead.
		img.setImageResource(imgRes != 0 ? imgRes : R.drawable.logo);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading));
		layout.addView(img);
		// A null or empty message adds no text line, leaving only the icon.
		if (msg != null && !msg.equals("")) {
			TextView tv = new TextView(context);
			tv.setText(msg);
			layout.addView(tv);
		}
		loadingDialog = creatDialog(context, layout);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		isShowing = true;
	}

	public static Dialog creatDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.dialog_view);
		dialog.setContentView(view);
		return dialog;
	}

	public static void dismiss() {
		if (loadingDialog != null) {
			// Exceptions from dismiss, for example when the window is already gone, are printed.
			// The reference is still cleared.
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog = null;
		}
		isShowing = false;
	}
}
