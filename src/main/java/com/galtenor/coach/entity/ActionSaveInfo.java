/*
 * Serializable saved settings for one action in a course. CourseSaveInfo.actionList collects
 * these.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class ActionSaveInfo implements Serializable {
	public String actionId;
	public int courseActionSorts;
	public int actionTypeNumber;
	public String courseActionDesc;
	public String courseActionVoice;
	public int voiceLong;
}
