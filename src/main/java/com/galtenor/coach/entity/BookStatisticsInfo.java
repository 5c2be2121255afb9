/*
 * Serializable booking statistics: a state code, class hours and a list of AppointmentInfo rows.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BookStatisticsInfo implements Serializable {
	public int state;
	public int classHour;
	public ArrayList<AppointmentInfo> datas;
}
