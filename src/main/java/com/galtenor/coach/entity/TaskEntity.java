/*
 * Serializable holder of a boolean result with two string fields beside it.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class TaskEntity implements Serializable {
	public boolean taskResult;
	public String tosubject;
	public String toscore;
}
