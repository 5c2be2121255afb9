/*
 * Shows a centered popup that cannot be touched, with an optional title and content line, and
 * dismisses it 1500 ms after the latest show call. getView supplies the layout and keeps the two
 * text views that show then fills. A java.util.Timer counts the delay on its own thread, and the
 * dismiss itself is posted back through the parent view.
 */
package com.galtenor.coach.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galtenor.coach.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Non-interactive popup toast with a title and content that dismisses itself
 * after a short delay.
 */
public class PopwinToast extends PopwinAbstrat {

	private Timer timer;
	private TimerTask timerTask;
	private TextView tvTitle, tvContent;

	/**
	 * @param context
	 */
	public PopwinToast(Context context) {
		super(context);
		// The hosting Activity's decor view becomes the parent, and the dismiss runnables are
		// posted through it because TimerTask.run executes on the Timer's background thread.
		if (mContext != null && mContext instanceof Activity) {
			setParent(((Activity) mContext).getWindow().getDecorView());
		}

		timer = new Timer();

		// The popup takes neither touches nor focus, so input goes to the window beneath it.
		mPop.setOutsideTouchable(false);
		mPop.setFocusable(false);
		mPop.setTouchable(false);
	}

	@Override
	public View getView() {
		View inflateView = mInflater.inflate(R.layout.view_toast2, null);
		tvTitle = (TextView) inflateView.findViewById(R.id.toast_title);
		tvContent = (TextView) inflateView.findViewById(R.id.toast_content);
		return inflateView;
	}

	public void show(String title, String content) {
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(content)) {
			tvContent.setText(content);
			tvContent.setVisibility(View.VISIBLE);
		} else {
			tvContent.setVisibility(View.GONE);
		}

		if (!isShowing()) {
			super.show(Gravity.CENTER);
			timerTask = new TimerTask() {

				@Override
				public void run() {
					mParent.post(new Runnable() {

						@Override
						public void run() {
							dismiss();
						}
					});
				}
			};
			timer.schedule(timerTask, 1500);
		} else {
			// While the popup is showing, the pending dismiss is cancelled and a new one
			// scheduled, so each call restarts the 1500 ms countdown and the text is updated in
			// place.
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = new TimerTask() {

					@Override
					public void run() {
						mParent.post(new Runnable() {

							@Override
							public void run() {
								dismiss();
							}
						});
					}
				};
				timer.schedule(timerTask, 1500);
			}
		}
	}
}
