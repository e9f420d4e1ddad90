/*
 * Turns a raw HTTP response into a callback. A body that parses as a JSON array goes to onSuccess,
 * a parse failure goes to onError, and a failed request goes to onFailure with the fixed
 * message_error text instead of the body. The handler holds either a ClientCallbackWithMark plus a
 * Bundle mark, or a plain ClientCallback. The marked callback is checked first, and the method
 * name is passed back in every case.
 */
package com.bravirex.helpcommunity.api;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonApiAsyncHttpResponseHandler {

	public final static String message_error = "message_error";

	private ApiClent.ClientCallback cb;

	private String method = "";
	private ApiClent.ClientCallbackWithMark ml;
	private Bundle mark = new Bundle();

	public JsonApiAsyncHttpResponseHandler(ApiClent.ClientCallback callback, String method) {
		cb = callback;
		this.method = method;
	}

	public JsonApiAsyncHttpResponseHandler(ApiClent.ClientCallbackWithMark callback, String method,
			Bundle mark) {
		ml = callback;
		this.method = method;
		this.mark = mark;
	}

	public void onFailure(String responseBody) {
		if (ml != null) {
			ml.onFailure(method, mark, message_error);
		} else if (cb != null) {
			cb.onFailure(method, message_error);
		}
	}

	public void onSuccess(byte[] responseBody) {
		try {
			// The body is decoded with the platform default charset and must be a top-level array,
			// so an object body throws. Because the callbacks run inside the try, a JSONException
			// thrown by a callback is also reported through onError.
			JSONArray json = new JSONArray(new String(responseBody));
			if (ml != null) {
				ml.onSuccess(method, mark, json);
			} else if (cb != null) {
				cb.onSuccess(method, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (ml != null) {
				ml.onError(method, mark, e);
			} else if (cb != null) {
				cb.onError(method, e);

			}
		}
	}

}
