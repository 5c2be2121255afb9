/*
 * Serializable comment record paged by CommentPager. belongType and belongId tie each comment to
 * what it belongs to.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class CommentInfo implements Serializable {
	public String memberCommentId;
	public String nick;
	public String head;
	public String content;
	public String createTime;
	public int commentType;
	public int belongType;
	public String belongId;
}
