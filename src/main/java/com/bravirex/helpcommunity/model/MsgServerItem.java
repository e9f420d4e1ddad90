/*
 * Holder for one service-skill entry: the skill image by resource id or url, the skill name, a
 * point count, and the service count and quote, which are kept as strings.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条服务技能数据的类
public class MsgServerItem {
    public MsgServerItem(){}
	private String skillImg;//技能类别的图片资源的url
	private int skillImgId;//技能类别图片资源的id
	private String skillName;//技能名称
	private int point;//服务时间节点数目
	/**
	 * point is an int, while serverCNT and price are strings and must be parsed before any
	 * arithmetic.
	 */
	private String serverCNT;//该类技能被服务的次数
	private String price;//该类技能的报价
	
	/**
	 * The resource id comes before the url here, the reverse of the field order above, so callers
	 * must pass skillImgId first.
	 */
	public MsgServerItem(int skillImgId,String skillImg,String skillName,int point,String serverCNT,String price){
		this.skillImgId = skillImgId;
		this.skillImg = skillImg;
		this.skillName = skillName;
		this.point = point;
		this.serverCNT = serverCNT;
		this.price = price;
		
	}
	
	public int getSkillImgId() {
		return skillImgId;
	}
	public void setSkillImgId(int skillImgId) {
		this.skillImgId = skillImgId;
	}
	public String getSkillImg() {
		return skillImg;
	}
	public void setSkillImg(String skillImg) {
		this.skillImg = skillImg;
	}
	public String getSkillName() {
		return skillName;
	}
	public void setSkillName(String skillName) {
		this.skillName = skillName;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public String getServerCNT() {
    
    	return serverCNT;
    }
	public void setServerCNT(String serverCNT) {
    	this.serverCNT = serverCNT;
    }
	public String getPrice() {
    	return price;
    }
	public void setPrice(String price) {
    	this.price = price;
    }	
}
