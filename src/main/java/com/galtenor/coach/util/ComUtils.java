/*
 * Returns the screen size in pixels, read from the context's display metrics, as a two-element
 * array of width then height.
 */
package com.galtenor.coach.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 通用工具
 */
public class ComUtils {

	/** 屏幕宽高 {width, height} */
	public static int[] getScree(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
