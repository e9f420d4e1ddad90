/*
 * Declares send, getEntry and getEntries, each taking a UserModel, any Object and RequestParams
 * and returning nothing.
 */
package com.bravirex.helpcommunity.util;

import com.bravirex.helpcommunity.user.model.UserModel;
import com.loopj.android.http.RequestParams;

public interface IHttpDo {
	public void send(UserModel user,Object data,RequestParams params);
	
	public void getEntry(UserModel user,Object data,RequestParams params);
	
	public void getEntries(UserModel user,Object data,RequestParams params);
	
}
