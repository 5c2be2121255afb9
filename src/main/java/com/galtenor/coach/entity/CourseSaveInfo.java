/*
 * Serializable wrapper holding a course's list of ActionSaveInfo entries.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseSaveInfo implements Serializable {
	public ArrayList<ActionSaveInfo> actionList;
}
