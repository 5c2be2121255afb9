/*
 * Reacts to chat connection state changes. Only the signed-in-elsewhere state acts: it opens the
 * login screen with the extra "logout" set to 1. Every other status is ignored.
 */
package com.galtenor.coach.chat.receiver;

import android.content.Context;
import android.content.Intent;

import com.galtenor.coach.jiaolian.CoachLoginActivity;

import io.rong.imlib.RongIMClient;

/**
 * Signed in on another device: back to the login screen, which says so (extra "logout" = 1).
 */
public class MRongIMConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

	private Context context;

	public MRongIMConnectionStatusListener(Context context) {
		this.context = context;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatus status) {
		if (status == RongIMClient.ConnectionStatus.SIGNED_IN_ELSEWHERE) {
			Intent intent = new Intent(context, CoachLoginActivity.class);
			intent.putExtra("logout", 1);
			// FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
