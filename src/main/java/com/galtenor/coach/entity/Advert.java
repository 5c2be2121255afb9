/*
 * Serializable plain record for one advert. All fields are public and set by the caller.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class Advert implements Serializable {
	public int adType;
	public String id;
	public String id2;
	public String imgPath;
	public String title;
	public String advertImage;
}
