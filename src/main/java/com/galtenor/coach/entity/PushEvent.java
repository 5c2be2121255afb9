/*
 * Immutable event carrying one message string, which is set only through the constructor.
 */
package com.galtenor.coach.entity;

/**
 * EventBus 推送事件，msg 为刷新类型（如 "refresh"、"refreshMsg"）
 */
public class PushEvent {
	private String msg;

	public PushEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
