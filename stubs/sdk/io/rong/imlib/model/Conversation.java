// Stand-in for the chat service's client SDK, which can't be had here: a snapshot of the
// conversation with one target.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE
	}

	private final String targetId;
	private final MessageContent latestMessage;
	private final long sentTime;
	private final int unreadMessageCount;

	public Conversation(String targetId, MessageContent latestMessage, long sentTime, int unreadMessageCount) {
		this.targetId = targetId;
		this.latestMessage = latestMessage;
		this.sentTime = sentTime;
		this.unreadMessageCount = unreadMessageCount;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	/** The sent time of the latest message. */
	public long getSentTime() {
		return sentTime;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}
}
