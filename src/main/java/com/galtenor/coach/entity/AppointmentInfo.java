/*
 * Serializable appointment row. BookStatisticsInfo.datas holds a list of these.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class AppointmentInfo implements Serializable {
	public String memberName;
	public String murl;
	public String beginTime;
}
