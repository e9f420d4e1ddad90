/*
 * Holder for one service listing: the requester's avatar, name, request text, rating and service
 * count; flags for service side, demander and favourite; and provider details such as nickname,
 * points, distance, address, community and category. Fields are set either together by the
 * constructor or one at a time through setters.
 */
package com.bravirex.helpcommunity.model;

public class ServerItem {

	private int headImgId//需求者头像对应的图片资源ID
;	
	private String headImg;//需求者头像的url
	
	private String name//需求者昵称
;	
	private String text;//需求内容

	private float commentStar//好评分数
;	
	
	private int serverCnt;//被服务次数
	
	private boolean isServer//是否为服务方的内容
;	

	private boolean  isDemander;//需求者
	
	private boolean  isLike;//是否收藏

	private String nickName;//服务商昵称

	/**
	 * Kept as a float, like commentStar, while serverCnt is an int.
	 */
	private float point;//服务价抢单积分

	private String distance;//服务商距离用户偏远程度

	private String address;//服务商的具体位置地址

	private String community;//小区名
	
	private String category;//服务类别
	
	
	/**
	 * The arguments follow the field order, fifteen in all. The three booleans go in as isServer,
	 * isDemander, isLike, in that order, and swapping any two still compiles.
	 */
	public ServerItem(int headImgId,String headImg,String name,String text,float commentStar,int serverCnt,boolean isServer,boolean isDemander,boolean isLike
			,String nickName,float point,String distance,String address,String community,String category){
		this.headImgId = headImgId;
		this.headImg = headImg;
		this.name = name;
		this.text = text;
		this.commentStar = commentStar;
		this.serverCnt = serverCnt;
		this.isServer = isServer;
		this.isDemander = isDemander;
		this.isLike = isLike;
		this.nickName = nickName;
		this.point = point;
		this.distance = distance; 
		this.address = address;
		this.community = community;
		this.category = category;
	}

	/**
	 * The no-argument form leaves numbers at 0, booleans false and strings null.
	 */
	public ServerItem() {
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getCommentStar() {
    	return commentStar;
    }

	public void setCommentStar(float commentStar) {
    	this.commentStar = commentStar;
    }

	public int getServerCnt() {
		return serverCnt;
	}

	public void setServerCnt(int serverCnt) {
		this.serverCnt = serverCnt;
	}

	/**
	 * Reads isServer. It is named getServer, while the other two flags use is-prefixed getters.
	 */
	public boolean getServer() {
    	return isServer;
    }

	public void setServer(boolean isServer) {
    	this.isServer = isServer;
    }

	public boolean isDemander() {
    	return isDemander;
    }

	public void setDemander(boolean isDemander) {
    	this.isDemander = isDemander;
    }

	public boolean isLike() {
    	return isLike;
    }

	public void setLike(boolean isLike) {
    	this.isLike = isLike;
    }

	/**
	 * Distance is kept as a string, so it must be parsed before it can be compared as a number.
	 */
	public String getDistance() {
		return distance;}
	public void setDistance(String distance) {
		this.distance = distance;}
	public String getCommunity() {
		return community;}
	public void setCommunity(String community) {
		this.community = community;}
	public String getCategory() {
		return category;}
	public void setCategory(String category) {
		this.category = category;}
}
