/*
 * Has the same shape as UserCategory but holds a second-hand category. The category starts null,
 * and the field skillId keeps the name used in UserCategory.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

public class UserSHandCategory extends GsonObject implements Serializable{
	private static final long serialVersionUID = 5832499602264744092L;
	public int id;
	public int userId;
	public SHandCategoryModel category;
	public int skillId;
	public int isConsumer;
	public String recordType;
	public int notifyCnt;//通知消息数量
	public String icon;
}
