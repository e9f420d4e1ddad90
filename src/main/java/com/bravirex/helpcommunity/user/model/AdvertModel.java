/*
 * Holds one advert's image link, description, external link and time text, read from and written
 * to JSON through GsonObject.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class AdvertModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = 777263750813315251L;
	public String  imgUrl;
	public String desc;
	public String externUrl;
	public String uptime;
}
