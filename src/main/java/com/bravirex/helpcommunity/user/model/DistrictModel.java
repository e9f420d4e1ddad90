/*
 * A district with an id, text that starts empty, and the id of its city.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class DistrictModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = -5393395749940593416L;
	public int id;
	public String text = "";
	public int cityId;
}
