/*
 * A user profile with saved positions, sex, head picture, phone, name, average rating, serving
 * distance, XMPP credentials, level, business settings, cash and payment info. The list and the
 * nested models start non-null, so a new user serializes with empty sub-objects.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserModel extends GsonObject implements Serializable{
	private static final long serialVersionUID = -7068744170844553460L;
	public int id;
	public List<PositionModel> positions = new ArrayList<PositionModel>();
	public int sex;
	public String headpic;
	public String tel = "";
	public float commentAvg;
	public String name = "";
	/**
	 * 10.00 * 1000 gives 10000.0, which is cast to float and becomes the default.
	 */
	public float serverDistance = (float) (10.00 * 1000);
	public String xmpp_uid;
	public String xmpp_pwd;
	public UserLevelModel userLevel = new UserLevelModel();
	public BusinessModel business = new BusinessModel();
	public float cash = 0;
	public PayUserInfo payUserInfo = new PayUserInfo();
}
