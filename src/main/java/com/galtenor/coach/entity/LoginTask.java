/*
 * Serializable pair of strings, tosubject and toscore.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class LoginTask implements Serializable {
	public String tosubject;
	public String toscore;
}
