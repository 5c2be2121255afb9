/*
 * One page of choosable actions with SeriesLabelList attribute filters and the page count.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChoiceCourseActionList implements Serializable {
	public ArrayList<SeriesLabelList> attrList;
	public ArrayList<Actionlist> actionlist;
	public int pageCount;
}
