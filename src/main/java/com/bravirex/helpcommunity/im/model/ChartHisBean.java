/*
 * Holds one chat-history row as plain getters and setters with no checks; nothing here enforces
 * that exactly one of from and to is set. noticeTime is a formatted string rather than a date, so
 * sorting by it works only while every value keeps the same yyyy-MM-dd HH:mm:ss pattern.
 */
package com.bravirex.helpcommunity.im.model;

/**
 * 一条聊天记录：from（对方发来）与to（发给对方）只有一个不为空，都是对方的jid
 */
public class ChartHisBean {

	private String from;// 对方发来时为对方jid，否则为null
	private String to;// 发给对方时为对方jid，否则为null
	private String content;// 消息内容
	private String noticeTime;// 时间 yyyy-MM-dd HH:mm:ss
	private int noticeSum;// 未读消息数

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public int getNoticeSum() {
		return noticeSum;
	}

	public void setNoticeSum(int noticeSum) {
		this.noticeSum = noticeSum;
	}
}
