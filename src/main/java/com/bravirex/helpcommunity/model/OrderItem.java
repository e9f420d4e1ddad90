/*
 * Holder for one grab-order entry: the requester's avatar by resource id or url, name, service
 * category, service time, posting time, an order ID, and the Android Context of the screen that
 * shows it.
 */
package com.bravirex.helpcommunity.model;

import android.content.Context;

//用于存放一条抢单数据的类
public class OrderItem {
	private int HeadImgId;//服务需求者头像的资源id
	
	private String headImg;//需求者头像的url
	
	private String name;//服务需求者的名称

	private String categoryText;//服务的类别
	
	private String serverTime;//服务时间
	
	private String upTime;//服务需求发出的时间
	
	private String ID;//抢单对应的ID

	/**
	 * Holds a plain reference to the Context it is given, so that Context stays reachable for as
	 * long as this item is.
	 */
	private Context context;//该item所属的界面的context
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Context comes seventh and ID last in the argument list, after the time strings, unlike the
	 * field order.
	 */
	public OrderItem(int HeadImgId,String headImg,String name,String categoryText,String serverTime,String upTime,Context context,String ID){
		this.HeadImgId = HeadImgId;
		this.headImg = headImg;
		this.name = name;
		this.categoryText = categoryText;
		this.serverTime = serverTime;
		this.upTime = upTime;
		this.context = context;
		this.ID = ID;
	}

	public OrderItem() {
    }
	public int getHeadImgId() {
		return HeadImgId;
	}

	/**
	 * The parameter differs from the field HeadImgId only in case, so the bare assignment needs no
	 * this.
	 */
	public void setHeadImgId(int headImgId) {
		HeadImgId = headImgId;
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

	public String getCategoryText() {
		return categoryText;
	}

	public void setCategoryText(String categoryText) {
		this.categoryText = categoryText;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getID() {
    	return ID;
    }

	public void setID(String ID) {
    	this.ID = ID;
    }
}
