/*
 * System message row whose icon id, title, text and time are all set once by the constructor and
 * have no setters.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条系统消息的类
public class SysNotifyItem {
	private int headImgId;//图标的资源id

	private String title;//标题

	private String text;//内容

	private String time;//时间

	public SysNotifyItem(int headImgId, String title, String text, String time) {
		this.headImgId = headImgId;
		this.title = title;
		this.text = text;
		this.time = time;
	}

	public int getHeadImgId() {
		return headImgId;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}
}
