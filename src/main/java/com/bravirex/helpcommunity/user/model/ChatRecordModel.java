/*
 * One chat record's content, sender and time as strings, all starting empty so a new record holds
 * no nulls.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class ChatRecordModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = 3289308645516853275L;
	public String content = "";
	public String sender = "";
	public String uptime ="";
}
