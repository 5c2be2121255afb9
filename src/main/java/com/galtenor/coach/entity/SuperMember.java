/*
 * Serializable bundle around one Member: an integer attention flag, two area name strings, and
 * lists of projects, identity entries and targets.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SuperMember implements Serializable {
	public Member member;
	public int isAttention;
	public String areaName1;
	public String areaName2;
	public ArrayList<MemberProjectPO> projectsList;
	public ArrayList<IdentyEntity> identyList;
	public ArrayList<TargetEntity> targetList;
}
