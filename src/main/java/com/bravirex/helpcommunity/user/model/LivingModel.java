/*
 * A post with text content, a list of picture strings and a time. The list starts empty, so
 * callers can add pictures without creating it first.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LivingModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -6317107899007948432L;
	public String content="";
	public List<String> pics = new ArrayList<String>();
	public String uptime="";
}
