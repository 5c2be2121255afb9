/*
 * Serializable label made of its name and an int type code.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class CommonLabelInfo implements Serializable {
	public String labelName;
	public int type;
}
