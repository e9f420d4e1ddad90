/*
 * A structured address from country down to street number, with direction and distance kept as
 * strings; the snake_case field names are the JSON keys Gson reads and writes.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class LocationAddrModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -6115039595850391723L;
	public String country;
	public String country_code;
	public String province;
	public String city;
	public String district;
	public String street;
	public String street_number;
	public String direction;
	public String distance;
}
