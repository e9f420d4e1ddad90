/*
 * A city as a numeric id and a name, convertible to JSON through GsonObject.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class CityModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = 8739200884810033301L;
	public int id;
	public String name;
}
