/*
 * Serializable holder for a single public prompt name string.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class PromptList implements Serializable {
	public String promptName;
}
