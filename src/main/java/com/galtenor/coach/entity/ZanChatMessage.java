package com.galtenor.coach.entity;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The app's chat message. dialogType: 0 text, 1 image, 2 voice, 3 course, 4 article, 5 member id,
 * 6 booking invitation; content holds the text, path, url or id that the type needs.
 */
@MessageTag("coach:ZanChatMessage")
public class ZanChatMessage extends MessageContent {

	private String memberId; // sender
	private String memberDialogId; // the other side
	private String dialogType;
	private String content;
	private String voice_length;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMemberDialogId(String memberDialogId) {
		this.memberDialogId = memberDialogId;
	}

	public String getDialogType() {
		return dialogType;
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoice_length() {
		return voice_length;
	}

	public void setVoice_length(String voice_length) {
		this.voice_length = voice_length;
	}
}
