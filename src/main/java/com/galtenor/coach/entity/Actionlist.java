/*
 * Serializable action entry. ChoiceCourseActionList.actionlist pages these alongside attribute
 * labels.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class Actionlist implements Serializable {
	public String actionId;
	public String actionName;
	public String actionImg;
	public String actionUrl;
	public String attrLabelName;
}
