/*
 * Serializable comment row paged by MemberCommentPager. It carries author nick, head, content and
 * time, plus belongId and belongNick.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class MemberComment implements Serializable {
	public String memberCommentId;
	public String nick;
	public String head;
	public String content;
	public String createTime;
	public int commentType;
	public String belongId;
	public String belongNick;
}
