/*
 * String.matches requires the whole string to be exactly eleven digits, and null gives false.
 */
package com.galtenor.coach.util;

/**
 * 格式校验
 */
public class ValidTool {

	/** 手机号：11位数字 */
	public static boolean validMoble(String mobile) {
		return mobile != null && mobile.matches("\\d{11}");
	}
}
