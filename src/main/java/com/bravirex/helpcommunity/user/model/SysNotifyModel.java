/*
 * A system notice with an id, title, content and time, each defaulted so a new notice has no
 * nulls.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class SysNotifyModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -1328392320806889435L;
	
	public int id = 0;
	public String content = "";
	public String title = "";
	public String uptime = "";
}
