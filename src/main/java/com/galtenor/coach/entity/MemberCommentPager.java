/*
 * One page of MemberComment rows together with the pageCount and dataCount integers.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberCommentPager implements Serializable {
	public ArrayList<MemberComment> datas;
	public int pageCount;
	public int dataCount;
}
