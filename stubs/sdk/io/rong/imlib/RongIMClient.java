// Stand-in for the chat service's client SDK, which can't be had here: a small in-memory
// replacement. Conversations live in this process only; every answer comes on the main thread.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

	/** This stand-in never fails, so no code is ever reported; the type is here for the callbacks. */
	public enum ErrorCode {
		UNKNOWN(-1);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum ConnectionStatus {
		CONNECTED, SIGNED_IN_ELSEWHERE
	}

	public interface ConnectCallback {
		void onTokenIncorrect();

		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public interface ResultCallback<T> {
		void onSuccess(T result);

		void onError(ErrorCode errorCode);
	}

	public interface SendMessageCallback {
		void onSuccess(Integer messageId);

		void onError(Integer messageId, ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		void onReceived(Message message);
	}

	public interface ConnectionStatusListener {
		void onChanged(ConnectionStatus status);
	}

	/** The messages with one target, oldest first, and how many received ones are unread. */
	private static class Chat {
		final String targetId;
		final List<Message> messages = new ArrayList<Message>();
		int unread;

		Chat(String targetId) {
			this.targetId = targetId;
		}
	}

	private static final RongIMClient instance = new RongIMClient();
	private static final Map<String, Chat> chats = new LinkedHashMap<String, Chat>();
	private static int lastMessageId;
	private static OnReceiveMessageListener receiveListener;
	private static ConnectionStatusListener statusListener;

	private RongIMClient() {
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	/** An empty token is refused; any other is taken as the user's id. */
	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		post(new Runnable() {
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onTokenIncorrect();
				} else {
					callback.onSuccess(token);
					if (statusListener != null) {
						statusListener.onChanged(ConnectionStatus.CONNECTED);
					}
				}
			}
		});
		return instance;
	}

	public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
		if (!type.isAnnotationPresent(MessageTag.class)) {
			throw new AnnotationNotFoundException(type.getName() + " carries no MessageTag");
		}
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		statusListener = listener;
	}

	/**
	 * Stores the content as sent to the target. The service keeps its own copy, as it would keep
	 * the sent bytes, so the caller may reuse the object. Either callback may be null.
	 */
	public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, final SendMessageCallback sendCallback, final ResultCallback<Message> resultCallback) {
		Gson gson = new Gson();
		final Message message = store(type, targetId, gson.fromJson(gson.toJson(content), content.getClass()));
		final int id = ++lastMessageId;
		post(new Runnable() {
			public void run() {
				if (sendCallback != null) {
					sendCallback.onSuccess(id);
				}
				if (resultCallback != null) {
					resultCallback.onSuccess(message);
				}
			}
		});
	}

	/** Newest first, at most count. */
	public void getLatestMessages(ConversationType type, String targetId, int count,
			final ResultCallback<List<Message>> callback) {
		final List<Message> result = new ArrayList<Message>();
		Chat chat = chats.get(key(type, targetId));
		if (chat != null) {
			for (int i = chat.messages.size() - 1; i >= 0 && result.size() < count; i--) {
				result.add(chat.messages.get(i));
			}
		}
		post(new Runnable() {
			public void run() {
				callback.onSuccess(result);
			}
		});
	}

	/** Every conversation that holds a message. */
	public List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<Conversation>();
		for (Chat chat : chats.values()) {
			if (!chat.messages.isEmpty()) {
				Message latest = chat.messages.get(chat.messages.size() - 1);
				list.add(new Conversation(chat.targetId, latest.getContent(), latest.getSentTime(), chat.unread));
			}
		}
		return list;
	}

	public void clearMessages(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		chats.remove(key(type, targetId));
		answer(callback, true);
	}

	public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		Chat chat = chats.get(key(type, targetId));
		if (chat != null) {
			chat.unread = 0;
		}
		answer(callback, true);
	}

	/**
	 * For tests: a message from the target arrives. It is stored unread and the receive listener
	 * hears of it on the main thread.
	 */
	public static Message receiveMessage(ConversationType type, String targetId, MessageContent content) {
		final Message message = store(type, targetId, content);
		chats.get(key(type, targetId)).unread++;
		post(new Runnable() {
			public void run() {
				if (receiveListener != null) {
					receiveListener.onReceived(message);
				}
			}
		});
		return message;
	}

	/** For tests: the user signs in on another device; the status listener hears of it. */
	public static void signInElsewhere() {
		post(new Runnable() {
			public void run() {
				if (statusListener != null) {
					statusListener.onChanged(ConnectionStatus.SIGNED_IN_ELSEWHERE);
				}
			}
		});
	}

	private static Message store(ConversationType type, String targetId, MessageContent content) {
		String key = key(type, targetId);
		Chat chat = chats.get(key);
		if (chat == null) {
			chat = new Chat(targetId);
			chats.put(key, chat);
		}
		Message message = new Message(content, System.currentTimeMillis());
		chat.messages.add(message);
		return message;
	}

	private static String key(ConversationType type, String targetId) {
		return type + "/" + targetId;
	}

	private static <T> void answer(final ResultCallback<T> callback, final T result) {
		post(new Runnable() {
			public void run() {
				callback.onSuccess(result);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
