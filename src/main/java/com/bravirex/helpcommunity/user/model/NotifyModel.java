/*
 * A notification for one user id with navigation, text, extras, type, read flag and time; every
 * string starts empty, so none begins null.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class NotifyModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = -1789370592220628977L;

	public int id = 0;
	public String nav =""; //导航
	public int toUserId  = 0;
	public String text = "";
	public String extras = "";
	public String type= "";
	public String read = "";
	public String uptime = "";
}
