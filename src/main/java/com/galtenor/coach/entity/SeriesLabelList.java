/*
 * Serializable tree node with a label id, name and level; childList holds nested nodes of the same
 * type.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SeriesLabelList implements Serializable {
	public String actionLabelId;
	public String labelName;
	public String level;
	public ArrayList<SeriesLabelList> childList;
}
