/*
 * Wraps one shared AsyncHttpClient behind a lazily created singleton and sends POST requests
 * through it, reporting the outcome to an HttpListener.
 */
package com.bravirex.helpcommunity.util;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpUtil {

	private static HttpUtil gc;
	private static AsyncHttpClient  client;
	/**
	 * client is created only here, so load needs an instance obtained through getInstance, or
	 * client is still null.
	 */
	public static HttpUtil getInstance(){
		if(gc==null){
			gc = new HttpUtil();
			client = new AsyncHttpClient();
		}
		return gc;
	}
	
	
	private Gson resault;
	
	/**
	 * Returns immediately; the library later calls onSuccess or onFailure, and each forwards to
	 * the listener only when one was given.
	 */
	public void load(String url,RequestParams params, final  HttpListener l){
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(l!=null)
					l.failed(resault);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(l!=null)
					l.success(resault);
			}
		});
	}
	
}
