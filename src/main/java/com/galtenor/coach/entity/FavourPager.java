/*
 * One page of FavourInfo likes plus the total page count.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FavourPager implements Serializable {
	public ArrayList<FavourInfo> datas;
	public int pageCount;
}
