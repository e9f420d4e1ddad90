/*
 * A community place with a string id, name, float coordinates, address, street id and detail text.
 * The nested CommunityDetailModel is created at construction, so detail_info is non-null on a new
 * instance.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class CommunityModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -3181549984554197761L;
	public String uid;
	public String name;
	public float lat;
	public float lng;
	public String address;
	public String street_id;
	public String detail;
	public CommunityDetailModel detail_info = new CommunityDetailModel();
}
