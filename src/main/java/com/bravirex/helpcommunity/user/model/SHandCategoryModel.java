/*
 * A category with an id, text, parent id and level, each defaulted to 0 or an empty string.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

/**
 * 二手物品类别
 */
public class SHandCategoryModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = -6703847616241497281L;
	public int id = 0;
	public String text = "";
	public int parentId = 0;
	public int level = 0;
}
