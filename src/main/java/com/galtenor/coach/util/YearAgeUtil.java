/*
 * Subtracts from the current calendar year only, so months and days are ignored, and the two
 * methods are inverses within one year.
 */
package com.galtenor.coach.util;

import java.util.Calendar;

/**
 * 出生年份与年龄互换
 */
public class YearAgeUtil {

	/** 出生年份对应的年龄 */
	public static int getAge(int year) {
		return Calendar.getInstance().get(Calendar.YEAR) - year;
	}

	/** 年龄对应的出生年份 */
	public static int getYear(int age) {
		return Calendar.getInstance().get(Calendar.YEAR) - age;
	}
}
