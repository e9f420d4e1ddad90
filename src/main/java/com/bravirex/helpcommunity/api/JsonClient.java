/*
 * Runs each POST on a new background thread with a fresh APIHttpClient, which replaces the shared
 * static one returned by getIntance. It then reports to the handler on that same thread: a
 * non-empty reply goes to onSuccess, and a null or empty one goes to onFailure.
 */
package com.bravirex.helpcommunity.api;

import java.util.HashMap;

public class JsonClient {

	private static APIHttpClient client = new APIHttpClient();

	public static APIHttpClient getIntance() {
		return client;
	}

	public static void post(final String url, final HashMap<String, String> params, final JsonApiAsyncHttpResponseHandler responseHandler) {
		new Thread() {
			public void run() {
				// 每次请求都新建连接
				client = new APIHttpClient();
				String res = client.postAsync(url, params);
				// Handler callbacks run on this worker thread, not the Android main thread, so a
				// callback that touches views must post its work back to the main thread.
				if (res != null && res.length() > 0) {
					responseHandler.onSuccess(res.getBytes());
				} else {
					responseHandler.onFailure("post error!");
				}
			};
		}.start();

	}
}
