/*
 * Links a user to a skill category, with skill id, consumer flag, record type, notification count
 * and icon. The category has no default and starts null.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class UserCategory extends GsonObject implements Serializable{
	private static final long serialVersionUID = 5832499602264744092L;
	public int id;
	public int userId;
	public SkillCategoryModel category;
	public int skillId;
	public int isConsumer;
	public String recordType;
	public int notifyCnt;//通知消息数量
	public String icon;
}
