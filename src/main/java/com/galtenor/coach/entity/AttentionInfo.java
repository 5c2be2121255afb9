/*
 * Serializable followed-member entry. AttentionPager.datas groups these into one page.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class AttentionInfo implements Serializable {
	public String memberAttenId;
	public String head;
	public String nick;
	public String solgan;
}
