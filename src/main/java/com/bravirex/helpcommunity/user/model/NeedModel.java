/*
 * A help request holding category, service time, price and price type, description, voice, status,
 * position, the requesting and target users, pictures and several integer flags. The nested models
 * and the picture list are created up front, so a new need has no null parts.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NeedModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -4936728692807725916L;
	public int id;
	public String type;
	public SkillCategoryModel category = new SkillCategoryModel();
	public String serverTime;
	public float price;
	public String priceType;
	public String desc;
	public String voice;
	public String status;
	public PositionModel position = new PositionModel();
	public int skillId;
	public int whoid;
	public UserModel who = new UserModel();
	public UserModel toUser = new UserModel();
	/**
	 * Starts at 2 rather than 0, and a JSON object without this key leaves it at 2.
	 */
	public int serverSex = 2;
	public List<String> pics = new ArrayList<String>();
	public int isBroadcast;
	public int isBroadcastCatch;
	public int orderId; // 需求所对应的订单ID
	public int isUseTools;
}
