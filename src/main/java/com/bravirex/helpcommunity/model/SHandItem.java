/*
 * Mutable row model for the second-hand goods list, holding a fallback image resource id and the
 * first image url. It also holds the title, selling and original prices as display strings, the
 * community name and the publish time string.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条二手物品列表数据的类
public class SHandItem {
	private int picId;//默认图片的资源id

	private String pic;//第一张图片的url

	private String title;//标题

	/**
	 * Already contains the unit, so appending it again when displaying would double it.
	 */
	private String priceSell;//售价，含"元"

	private String priceBuy;//原价

	private String districtName;//所在小区

	/**
	 * Holds the absolute publish time, not an elapsed duration.
	 */
	private String timePass;//发布时间，yyyy-MM-dd HH:mm:ss

	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPriceSell() {
		return priceSell;
	}

	public void setPriceSell(String priceSell) {
		this.priceSell = priceSell;
	}

	public String getPriceBuy() {
		return priceBuy;
	}

	public void setPriceBuy(String priceBuy) {
		this.priceBuy = priceBuy;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getTimePass() {
		return timePass;
	}

	public void setTimePass(String timePass) {
		this.timePass = timePass;
	}
}
