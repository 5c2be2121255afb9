/*
 * Serializable id and name pair describing one target.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class TargetEntity implements Serializable {
	public String targetId;
	public String targetName;
}
