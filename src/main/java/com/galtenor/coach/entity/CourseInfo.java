/*
 * Serializable course record. BaseAdvertVOList.course embeds one. The boolean flag defaults to
 * false until set.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class CourseInfo implements Serializable {
	public String courseId;
	public String courseName;
	public String courseDesc;
	public String courseImage;
	public String head;
	public int courseDays;
	public int courseLong;
	public int courseTrain;
	public int isJoin;
	public boolean flag;
}
