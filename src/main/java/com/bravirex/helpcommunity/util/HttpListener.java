/*
 * Callback pair that HttpUtil.load calls with success or failed once a request finishes.
 */
package com.bravirex.helpcommunity.util;

import com.google.gson.Gson;

public interface HttpListener {

	public void success(Gson response);
	
	public void failed(Gson response);
	
}
