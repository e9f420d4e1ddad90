/*
 * A skill a user offers, with category, owner, description, voice, position, pictures, price and
 * price type, service time, comment count and average, serve count and a tools flag. The nested
 * models and the picture list are created on construction.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkillModel extends GsonObject implements Serializable {
	private static final long serialVersionUID = -5939179838782025621L;
	public int id;
	public SkillCategoryModel category = new SkillCategoryModel();
	public UserModel user = new UserModel();
	public String desc;
	public String voice;
	public PositionModel position = new PositionModel();
	public List<String> pics = new ArrayList<String>();
	public float price;
	public String priceType;
	public String serverTime;
	public int commentCnt;
	public float commentAvg;
	public int serverCnt;
	public int isUseTools;
}
