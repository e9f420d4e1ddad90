/*
 * Holds an id, message text, the sending user and a time string.
 */
package com.bravirex.helpcommunity.user.model;

/**
 * 紧急呼叫
 */
public class EmergencyModel extends GsonObject {

	public int id = 0;
	public String text = "";
	public UserModel who = new UserModel();
	public String uptime = "";

}
