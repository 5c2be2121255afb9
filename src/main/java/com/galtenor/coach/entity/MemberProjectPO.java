/*
 * Serializable projectId and projectName pair, with the same fields as CoachProjectEntity.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class MemberProjectPO implements Serializable {
	public String projectId;
	public String projectName;
}
