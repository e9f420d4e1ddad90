/*
 * A preference item as an integer key and a name; both are defaulted, so a new item serializes as
 * 0 and an empty string.
 */
package com.bravirex.helpcommunity.user.model;

import java.io.Serializable;

/**
 * 每个个人偏好项如：常用设备、常去地点
 */
public class ItemCategoryModel extends GsonObject implements Serializable {

	private static final long serialVersionUID = -7257721613677477248L;

	public int key = 0;

	public String name = "";

}
