/*
 * One like: the liker's nick, head image and time string, read by QuanZiZanAdapter.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class FavourInfo implements Serializable {
	public String nick;
	public String head;
	public String createTime;
}
