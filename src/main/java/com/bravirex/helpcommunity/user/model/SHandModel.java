/*
 * A second-hand listing with category, title, description, the listing and target users, order id,
 * status, buy and sell prices, an old value, position, pictures, browCnt, time and voice. The
 * category, users, position and picture list are all created at construction.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SHandModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = -3103452772341724734L;
	public SHandCategoryModel category = new SHandCategoryModel();
	public int id;
	public String title;
	public String desc;
	public UserModel who = new UserModel();
	public UserModel toUser = new UserModel();
	public int orderId;
	public String status;
	public float buyPrice;
	public float sellPrice;
	public float old;
	public PositionModel position = new PositionModel();
	public List<String> pics = new ArrayList<String>();
	public int browCnt;
	public String uptime;
	public String voice;
}
