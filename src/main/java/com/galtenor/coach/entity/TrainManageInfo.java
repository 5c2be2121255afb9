/*
 * Serializable holder of a member list and an advert list, plus two integer counts.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainManageInfo implements Serializable {
	public ArrayList<Member> memberList;
	public ArrayList<BaseAdvertVOList> indexAdvert;
	public int trainCount;
	public int courseCount;
}
