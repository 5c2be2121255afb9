/*
 * One bookable slot. InvitationTime expects workTime as hours:minutes.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class BookWorkTime implements Serializable {
	public String workTime;
	public int state;
}
