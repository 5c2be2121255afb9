/*
 * Serializable wrapper for one day's list of BookWorkTime slots.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BookingDayFreetime implements Serializable {
	public ArrayList<BookWorkTime> datas;
}
