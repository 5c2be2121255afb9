/*
 * Serializable holder pairing a list of CourseInfo items with an integer page count.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NewCoursePager implements Serializable {
	public ArrayList<CourseInfo> datas;
	public int pageCount;
}
