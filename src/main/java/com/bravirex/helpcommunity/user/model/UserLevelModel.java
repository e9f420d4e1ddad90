/*
 * A user level with an id, a numeric level, float points and a text label.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class UserLevelModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -7244057436755340617L;
	public int id;
	public int level;
	public float point;
	public String text;
}
