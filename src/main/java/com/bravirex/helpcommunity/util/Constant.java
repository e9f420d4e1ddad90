/*
 * Gathers app-wide constants in one class: action strings for broadcast intents, integer codes in
 * a 1001–1018 block and a 2000 block, and prefixes and type numbers for chat message content.
 * Every member is static, so callers read them as Constant.NAME without creating an instance.
 */
package com.bravirex.helpcommunity.util;

public class Constant {
	public static final  String  BROADCAST_ACTION_CATEGORY_NOTIFY="action.notify.category";
	public static final  String  BROADCAST_ACTION_SH_CATEGORY_NOTIFY="action.notify.shand_category";
	public static final  String  BROADCAST_ACTION_UPDATE_BASE_INFO="action.notify.update_baseinfo";
	public static final  String  BROADCAST_ACTION_UPDATE_ALL_SKILL_CATEGORY = "action.notify.update_all_skill_category";
	public static final  String  BROADCAST_ACTION_DEFAULT_CATEGORY_NOTIFY="BROADCAST_ACTION_DEFAULT_CATEGORY_NOTIFY";
	/**
	 * Plain int values rather than an enum, so code comparing against them sees only the number,
	 * never the name.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 1001;
	public static final int CAMERA_WITH_DATA = 1003;
	public static final int SERVER_CONTENT =1004;
	public static final int SERVER_LOCATION=1005;
	public static final int SERVER_TIME=1006;
	public static final int ADD_CATEGORY_TEXT=1007;
	public static final int ADD_CONSUMER_CATEGORY=1008;
	public static final int ADD_SERVER_CATEGORY=1009;
	public static final int ADD_SERVER_SKILL_DETAIL=1010;
	public static final int POSITION_CHANGE=1011;
	public static final int POSITION_DISTRICT_CHANGE=1012;
	public static final int POSITION_COMMUNITY_CHANGE=1013;
	public static final int POSITION_SET=1014;
	public static final int SH_CATEGORY_REC_SET=1015;
	public static final int OPEN_SERVER=1016;
	public static final int  ADD_TIME_RANGE=1017;
	public static final int  SORT_CATEGORY=1018;
	public static final int IS_OPRATING=1018;
	
	public static final int  USER_REQUEST_REGISTER=2000;
	public static final int  USER_REQUEST_MODIFY_PWD=2001;
	
	
	/**
	 * These chat fields are static but not final, so any code can reassign them at run time and
	 * every later reader sees the new value.
	 */
	public static String XMPP_CONTENT_VOICE="voice:";
	public static String XMPP_CONTENT_IMG="img:";
	public static String XMPP_CONTENT_TEXT="";
	public static int CHAT_CONTENT_TYPE_CONTENT=0;
	public static int CHAT_CONTENT_TYPE_VOICE=1;
	public static int CHAT_CONTENT_TYPE_IMG=2;
	
}
