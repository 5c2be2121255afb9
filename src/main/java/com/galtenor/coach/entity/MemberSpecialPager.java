/*
 * Serializable list of MemberSpecial entries, with no page count field.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberSpecialPager implements Serializable {
	public ArrayList<MemberSpecial> datas;
}
