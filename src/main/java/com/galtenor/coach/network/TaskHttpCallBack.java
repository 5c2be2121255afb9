package com.galtenor.coach.network;

import com.galtenor.coach.entity.TaskResult;

/**
 * Base callback with empty start, error and end methods, so a subclass needs to implement only
 * success.
 */
public abstract class TaskHttpCallBack<T> implements TaskIHttpCallBack<T> {

	@Override
	public void start(int tag) {
	}

	@Override
	public abstract void success(int tag, TaskResult<T> result);

	@Override
	public void error(int tag, String desc) {
	}

	@Override
	public void end(int tag) {
	}
}
