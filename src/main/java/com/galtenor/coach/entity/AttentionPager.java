/*
 * One page of AttentionInfo entries plus the total page count.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AttentionPager implements Serializable {
	public ArrayList<AttentionInfo> datas;
	public int pageCount;
}
