/*
 * Serializable advert entry that can carry a linked course, topic, article or member next to its
 * type and value.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class BaseAdvertVOList implements Serializable {
	public int advertType;
	public String advertValue;
	public String advertImage;
	public CourseInfo course;
	public NewArticleInfo topic;
	public NewArticleInfo article;
	public Member member;
}
