/*
 * Serializable pair holding a projectId and its projectName.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class CoachProjectEntity implements Serializable {
	public String projectId;
	public String projectName;
}
