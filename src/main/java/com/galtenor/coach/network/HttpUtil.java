/*
 * Sends a JSON body by POST through one shared asynchronous client and parses each reply into a
 * TaskResult of the caller's type. Results go through the callback: start, then success or error,
 * then end. A static set holds each response handler from submission until its onFinish, so it
 * stays reachable. Parse failures and network failures both go to error, with "01" for timeouts
 * and "02" for everything else.
 */
package com.galtenor.coach.network;

import com.galtenor.coach.entity.TaskResult;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();
	// The library's reply handler on the main thread holds each request's handler only weakly:
	// keep it until its request ends, or a garbage collection drops the replies.
	private static final Set<AsyncHttpResponseHandler> running = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	/**
	 * 以JSON请求体POST，返回结果按type解析为TaskResult，回调都在主线程
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void postTaskJson(final int tag, String url, JSONObject params, final Type type,
			final TaskIHttpCallBack callBack) {
		try {
			// A null params object is sent as the empty JSON object "{}".
			StringEntity entity = new StringEntity(params == null ? "{}" : params.toString(), "UTF-8");
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					callBack.start(tag);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					TaskResult result;
					try {
						// Any failure while reading or parsing the body is reported as "02", and
						// success is then skipped. For example, a non-JSON reply gives error "02",
						// and end still follows.
						result = new Gson().fromJson(new String(responseBody, "UTF-8"), type);
					} catch (Exception e) {
						callBack.error(tag, "02");
						return;
					}
					callBack.success(tag, result);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					boolean timeout = error instanceof SocketTimeoutException
							|| error instanceof ConnectTimeoutException;
					// Only socket-read and connect timeouts give "01"; any other failure,
					// including an HTTP error status, gives "02".
					callBack.error(tag, timeout ? "01" : "02");
				}

				@Override
				public void onFinish() {
					running.remove(this);
					callBack.end(tag);
				}
			};
			// Added before post, so the handler is already held if the request finishes at once.
			running.add(handler);
			client.post(null, url, entity, "application/json", handler);
		} catch (Exception e) {
			// If building the request throws here, no callback runs at all, not even start or end.
			e.printStackTrace();
		}
	}
}
