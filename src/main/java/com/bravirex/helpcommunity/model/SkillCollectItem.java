/*
 * Holder for one saved skill: its content, category and time as strings, plus an isShow flag for
 * whether it is currently displayed.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条技能收藏数据的类
public class SkillCollectItem {
	
	private String content;//技能内容
	
	private String catory;//技能类别
	
	private String time;//时间
	
	private boolean isShow;//当前技能状态是否显示的标志
	
	/**
	 * The arguments follow the field order.
	 */
	public SkillCollectItem(String content,String catory,String time,boolean isShow){
		this.content = content;
		this.catory = catory;
		this.time = time;
		this.isShow = isShow;
		
	}

	public SkillCollectItem() {
    }

	public String getContent() {
    
    	return content;
    }

	public void setContent(String content) {
    
    	this.content = content;
    }

	public String getCatory() {
    
    	return catory;
    }

	public void setCatory(String catory) {
    
    	this.catory = catory;
    }

	public String getTime() {
    
    	return time;
    }

	public void setTime(String time) {
    
    	this.time = time;
    }

	/**
	 * Reads isShow. A default-constructed item returns false until setShow is called.
	 */
	public boolean getShow() {
    
    	return isShow;
    }

	public void setShow(boolean isShow) {
    
    	this.isShow = isShow;
    }
	

}
