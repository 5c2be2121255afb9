/*
 * One conversation row in the message list. Equality and hashCode use targetId only, so sets and
 * contains() treat rows of the same conversation as one.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class MsgEntity implements Serializable {
	public String targetId;
	public String name;
	public String headurl;
	public String desc;
	public String dialogType;
	public String time;
	public int count;

	// 同一会话（targetId）只算一条
	@Override
	public boolean equals(Object o) {
		return o instanceof MsgEntity && targetId != null
				&& targetId.equals(((MsgEntity) o).targetId);
	}

	@Override
	public int hashCode() {
		return targetId == null ? 0 : targetId.hashCode();
	}
}
