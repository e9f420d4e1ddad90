/*
 * Mutable holder for one review: author name, time text, a point score in half-star units and the
 * review text. The getters and setters store values without checking the 0 to 10 range.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条评价数据的类
public class CommentItem {
	private String nickName;//评价者名称

	private String time;//评价时间

	/**
	 * Example: 7 means three and a half stars.
	 */
	private int point;//评分，以半星为单位（0~10）

	private String text;//评价内容

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
