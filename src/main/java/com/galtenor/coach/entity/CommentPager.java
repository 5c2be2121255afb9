/*
 * One page of CommentInfo records plus the total page count.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentPager implements Serializable {
	public ArrayList<CommentInfo> datas;
	public int pageCount;
}
