/*
 * Serializable holder pairing a CourseInfo list with a SuperMember list.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchRecommend implements Serializable {
	public ArrayList<CourseInfo> courseList;
	public ArrayList<SuperMember> memberList;
}
