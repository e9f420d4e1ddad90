/*
 * Carries a numeric id and an Alipay account string, turned to and from JSON through GsonObject.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class AuthInfoModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -8395580154551006823L;
	public int id;
	public String alipayAccount;
}
