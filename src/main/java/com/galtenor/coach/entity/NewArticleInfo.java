/*
 * Serializable record of five public string fields describing one article entry.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class NewArticleInfo implements Serializable {
	public String readId;
	public String readName;
	public String readSubTitle;
	public String readImage;
	public String coachId;
}
