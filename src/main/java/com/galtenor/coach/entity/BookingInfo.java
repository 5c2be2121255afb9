/*
 * Serializable booking row: member name, murl, and begin and end time strings.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class BookingInfo implements Serializable {
	public String memberName;
	public String murl;
	public String beginTime;
	public String endTime;
}
