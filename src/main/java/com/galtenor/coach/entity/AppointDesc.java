/*
 * Serializable appointment summary: coach name, time range and an int flag.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class AppointDesc implements Serializable {
	public String coachName;
	public String beginTime;
	public String endTime;
	public int flag;
}
