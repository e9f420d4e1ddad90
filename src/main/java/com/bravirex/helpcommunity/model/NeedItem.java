/*
 * Mutable row model for the demand list, holding publisher sex, avatar as a resource id or url,
 * name, category, community, description, and price with a price-type string. Three flags mark a
 * broadcast demand, one already grabbed, and the user's own posting. Every field is set
 * independently and nothing cross-checks them, so isBroadcastCatched can be true while isBroadcast
 * is false.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条需求列表数据的类
public class NeedItem {
	private String sex;//发布者性别："男"或"女"

	private int headImgId;//发布者默认头像的资源id

	private String headImg;//发布者头像的url

	private String name;//发布者名称

	private String category;//需求的类别

	private String community;//发布者所在小区

	private String title;//需求描述

	/**
	 * Kept as text rather than a number, so it is shown as given and must be parsed before any
	 * arithmetic.
	 */
	private String price;//价格

	private String priceUnit;//价格类型，ApiConfig.PRICE_TYPE_*

	private boolean isBroadcast;//是否广播（抢单）需求

	private boolean isBroadcastCatched;//广播需求是否已被抢

	private boolean isMyOrder;//是否当前用户自己发布的需求

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getHeadImgId() {
		return headImgId;
	}

	public void setHeadImgId(int headImgId) {
		this.headImgId = headImgId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public void setBroadcast(boolean isBroadcast) {
		this.isBroadcast = isBroadcast;
	}

	public boolean isBroadcastCatched() {
		return isBroadcastCatched;
	}

	public void setBroadcastCatched(boolean isBroadcastCatched) {
		this.isBroadcastCatched = isBroadcastCatched;
	}

	public boolean getIsMyOrder() {
		return isMyOrder;
	}

	public void setIsMyOrder(boolean isMyOrder) {
		this.isMyOrder = isMyOrder;
	}
}
