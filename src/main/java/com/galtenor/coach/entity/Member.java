/*
 * Serializable member profile. UserInfo.dealUser stores its id, head, realname, solgan, sex,
 * isPro, rongToken and qrcode locally.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class Member implements Serializable {
	public String memberId;
	public String nick;
	public String realname;
	public String head;
	public String solgan;
	public int sex;
	public String birthday;
	public String height;
	public String weight;
	public String figure;
	public int userType;
	public int isPro;
	public String rongToken;
	public String qrcode;
}
