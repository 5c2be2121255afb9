/*
 * Serializable course action: name, image and two int type fields.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class CourseAction implements Serializable {
	public String actionName;
	public String actionImg;
	public int actionType;
	public int actionTypeNumber;
}
