/*
 * Public-field holder for one conversation row: unread count, jid, avatar as a resource id or url,
 * name, last message text and its time. It has getters but no setters, so it is filled by writing
 * the fields directly.
 */
package com.bravirex.helpcommunity.model;

//用于存放一条聊天通知（与一个联系人的最近消息）的类
public class ChatNotifyItem {
	public int notifyCNT;//未读消息数

	public String jidStr;//对方的jid

	public int HeadImgId;//对方默认头像的资源id

	public String HeadImg;//对方头像的url

	public String name;//对方名称

	public String text;//最后一条消息

	public String time;//最后一条消息的时间，yyyy-MM-dd...

	public String getJidStr() {
		return jidStr;
	}

	public String getName() {
		return name;
	}

	public String getHeadImg() {
		return HeadImg;
	}

	public int getHeadImgId() {
		return HeadImgId;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public int getNotifyCNT() {
		return notifyCNT;
	}
}
