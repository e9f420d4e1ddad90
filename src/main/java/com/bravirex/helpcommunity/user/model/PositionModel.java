/*
 * A user's saved place with text, double coordinates, a nested community and address, a city id
 * and an in-use flag; the nested models start non-null.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

/**
 * 每个用户在应用中的地理位置数据模型封装,如：关于家、公司、常去地点、其他
 */
public class PositionModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = 4518706204851008835L;

	public int id;
	public String text ;
	/**
	 * Coordinates here are doubles, while CommunityModel stores its coordinates as floats.
	 */
	public double lat;
	public double lng;
	public CommunityModel community = new CommunityModel();
	/**
	 * 百度地图返回的地址
	 */
	public LocationAddrModel laddr = new LocationAddrModel();
	public int cityId ;
	public int isUse;
	
}
