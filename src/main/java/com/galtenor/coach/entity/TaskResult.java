/*
 * Generic reply envelope with a code, its description and a typed body; only a code of exactly "0"
 * counts as success, so a null code fails.
 */
package com.galtenor.coach.entity;

public class TaskResult<T> {
	public String code;
	public String desc;
	public T body;

	public boolean isSuccess() {
		return "0".equals(code);
	}
}
