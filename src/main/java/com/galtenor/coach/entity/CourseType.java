/*
 * Serializable machine entry for a course: id, name and int type.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class CourseType implements Serializable {
	public String courseMachineId;
	public String machineName;
	public int type;
}
