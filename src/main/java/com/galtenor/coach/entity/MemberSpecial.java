/*
 * Serializable member summary of id, head, nick and solgan, listed by MemberSpecialPager.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class MemberSpecial implements Serializable {
	public String memberId;
	public String head;
	public String nick;
	public String solgan;
}
