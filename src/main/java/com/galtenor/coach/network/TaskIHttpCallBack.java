package com.galtenor.coach.network;

import com.galtenor.coach.entity.TaskResult;

/**
 * Callback contract for one request; the caller's integer tag is passed back to every method.
 */
public interface TaskIHttpCallBack<T> {

	void start(int tag);

	void success(int tag, TaskResult<T> result);

	/** desc: "01" 连接超时, "02" 网络异常 */
	void error(int tag, String desc);

	void end(int tag);
}
