/*
 * Mutable row model for one second-hand order, holding a fallback image resource id, the first
 * image url, a status string, the category, selling and original price strings and the order time.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条二手订单列表数据的类
public class SHandOrderItem {
	private int picId;//默认图片的资源id

	private String pic;//物品第一张图片的url

	/**
	 * Stored as a plain string and compared by value; the setter accepts any string, not only the
	 * three listed codes.
	 */
	private String status;//订单状态：sh_catch、sh_send、sh_finish

	private String category;//物品类别

	private String sellPrice;//售价

	private String oldPrice;//原价

	private String time;//订单时间，yyyy-MM-dd HH:mm:ss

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
