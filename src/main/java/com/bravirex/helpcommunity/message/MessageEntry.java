package com.bravirex.helpcommunity.message;

/**
 * 将要传递的数据的组织的格式
 */
public class MessageEntry {
	/**
	 * Fields have no accessors and no constructor, so they stay null for every instance.
	 */
	private Object target;		//	目标对象
	private String uptime;		//	消息产生的时间
	private String content;		//	消息内容
}
