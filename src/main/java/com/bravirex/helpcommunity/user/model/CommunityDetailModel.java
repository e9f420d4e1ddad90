/*
 * Extra details of a community place: tag, integer distance, image count, type, detail link,
 * rating and price. The snake_case field names are used unchanged as JSON keys by Gson.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class CommunityDetailModel extends GsonObject implements Serializable {
	private static final long serialVersionUID = 8499817327270261793L;
	public String tag;
	public int distance;
	public int image_num;
	public String type;
	public String detail_url;
	public float overall_rating;
	public float price;
}
