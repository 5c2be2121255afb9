/*
 * Formats one millisecond timestamp in the device's default time zone. The Context argument is
 * unused.
 */
package com.galtenor.coach.chat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;

/**
 * A message's time for display: "HH:mm" for today, else "yyyy-MM-dd HH:mm".
 */
public class TimeFormat {

	private long time;

	public TimeFormat(Context context, long time) {
		this.time = time;
	}

	public String getDetailTime() {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Today means the same year and day of year. For example, 23:59 yesterday prints with the
		// full date.
		boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
