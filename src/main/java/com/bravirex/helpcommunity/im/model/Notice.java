/*
 * Snapshot of one incoming chat message with bare sender and receiver jids and the body, built
 * once by the constructor; IMChatService puts it into the "roster.newmessage" broadcast. It
 * implements Serializable so it can travel as an Intent extra.
 */
package com.bravirex.helpcommunity.im.model;

import java.io.Serializable;

/**
 * 新消息通知：随"roster.newmessage"广播发出（extra "notice"）
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String from;// 发送方jid
	private String to;// 接收方jid
	private String content;// 消息内容

	public Notice(String from, String to, String content) {
		this.from = from;
		this.to = to;
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getContent() {
		return content;
	}
}
