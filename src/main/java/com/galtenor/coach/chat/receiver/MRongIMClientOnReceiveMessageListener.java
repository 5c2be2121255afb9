package com.galtenor.coach.chat.receiver;

import android.content.Context;

import com.galtenor.coach.entity.PushEvent;

import de.greenrobot.event.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * A chat message arrived: an open chat ("refresh") and the message list ("refreshMsg") reload.
 */
public class MRongIMClientOnReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

	public MRongIMClientOnReceiveMessageListener(Context context) {
	}

	@Override
	public void onReceived(Message message) {
		EventBus.getDefault().post(new PushEvent("refresh"));
		EventBus.getDefault().post(new PushEvent("refreshMsg"));
	}
}
