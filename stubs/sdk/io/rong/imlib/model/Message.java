// Stand-in for the chat service's client SDK, which can't be had here: one stored message.
package io.rong.imlib.model;

public class Message {

	private final MessageContent content;
	private final long sentTime;

	public Message(MessageContent content, long sentTime) {
		this.content = content;
		this.sentTime = sentTime;
	}

	public MessageContent getContent() {
		return content;
	}

	/** Milliseconds since 1970. */
	public long getSentTime() {
		return sentTime;
	}
}
