/*
 * Formats and parses dates with SimpleDateFormat in the default locale, turns second counts into
 * clock text and lists upcoming days. Each call builds its own formatter, so the static methods
 * share no formatter state. The booking helpers chain parse_06 into either the month-day format,
 * the HH:mm format or the weekday lookup in WEEKS. The private parse returns null when the text
 * does not match its pattern.
 */
package com.galtenor.coach.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateTool {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
	 * index 6.
	 */
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static Date parse(String pattern, String str) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			// Callers receive null rather than an exception for text that does not match the
			// pattern.
			return null;
		}
	}

	/** "HH:mm" 转为 HH*10 + mm/6，如 09:00 为 90，09:30 为 95 */
	public static int StringTime2Int(String time) {
		// Minutes are divided by 6 with integer division, so 09:35 gives 90 + 5 = 95 and 09:05
		// gives 90 + 0 = 90. Text without a colon makes hm[1] throw
		// ArrayIndexOutOfBoundsException.
		String[] hm = time.split(":");
		return Integer.parseInt(hm[0]) * 10 + Integer.parseInt(hm[1]) / 6;
	}

	/** yyyy-MM-dd-HH-mm */
	public static String format_4(Date date) {
		return format("yyyy-MM-dd-HH-mm", date);
	}

	/** MM月dd日 */
	public static String format_7(Date date) {
		return format("MM月dd日", date);
	}

	/** 解析 yyyy-MM-dd HH:mm:ss */
	public static Date parse_06(String str) {
		return parse("yyyy-MM-dd HH:mm:ss", str);
	}

	/** 秒数转为 mm:ss，满一小时为 H:mm:ss */
	public static String second2StandardTime(int seconds) {
		// For 3725 seconds, h = 1, m = 125 / 60 = 2 and s = 5, giving 1:02:05. For 65 seconds h is
		// 0, so the short form 01:05 is returned.
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", m, s);
	}

	/** 今天 yyyy-MM-dd */
	public static String getToday() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 从今天起的7天 yyyy-MM-dd */
	public static String[] get7dayAfterToday() {
		String[] days = new String[7];
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			days[i] = format("yyyy-MM-dd", c.getTime());
			// Calendar.add rolls over month and year ends, so the seven strings stay on
			// consecutive days.
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/** yyyy-MM-dd 是星期几 */
	public static String getWeek(String day) {
		return getBookWeek(parse("yyyy-MM-dd", day));
	}

	/** 预约时间 yyyy-MM-dd HH:mm:ss 转为日期 */
	public static Date getBookDateByStr(String str) {
		return parse_06(str);
	}

	public static String formatBookDate(Date date) {
		return format_7(date);
	}

	public static String getBookWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 预约时间 yyyy-MM-dd HH:mm:ss 的 HH:mm */
	public static String getBookTimeByStr(String str) {
		return format("HH:mm", parse_06(str));
	}
}
