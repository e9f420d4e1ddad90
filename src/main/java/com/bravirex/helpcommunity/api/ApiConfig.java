/*
 * Holds the app's shared protocol constants: the server endpoint, method identifier strings,
 * load-mode codes, and the status, sort-key, price-type and sentinel-ID values. None of the fields
 * is final, so any class can reassign one at run time and every other reader sees the new value.
 * Values are plain strings and ints, so matching against data must be exact, case included. Status
 * families carry distinct prefixes, so a status string alone shows which flow it belongs to.
 */
package com.bravirex.helpcommunity.api;

public class ApiConfig {
	/**
	 * The endpoint is taken from the helpcommunity.api.url system property when it is set, and
	 * otherwise from the built-in default. It is read once, when the class initializes, so setting
	 * the property afterwards has no effect unless API_URL itself is reassigned.
	 */
	public static String API_URL = System.getProperty("helpcommunity.api.url", "http://203.0.113.10/server/server.php");
	/**
	 * Method identifiers are free-form strings. JsonApiAsyncHttpResponseHandler stores such a name
	 * and hands it back to its callbacks, so one callback can tell which request a response
	 * belongs to. Two equal values would be indistinguishable there.
	 */
	public static String METHOD_SEND_CATEGORY_COMMENT = "method_send_category_comment";
	public static String METHOD_GET_CATEGORY_COMMENT = "method_get_category_comment";
	public static String METHOD_GET_ORDER_COMMENT = "method_get_order_comment";
	public static String METHOD_SEED_NEED_REPORT = "method_send_need_report";
	public static String METHOD_SEND_SKILL_REPORT = "method_send_skill_report";
	public static String METHOD_SEND_SHAND_REPORT = "method_send_shand_report";
	public static String METHOD_SAVE_SKILL_TO_COLLECTION = "method_save_skill_to_collection";
	public static String METHOD_REMOVE_SKILL_FROM_COLLECTION = "method_remove_skill_from_collection";
	public static String METHOD_GET_USER_SKILL_COLLECTION = "method_get_user_skill_collection";
	public static String METHOD_ADD_USER_POINT = "method_add_user_point";
	public static String METHOD_USER_AUTH = "method_user_auth";
	public static String METHOD_GET_USER_ORDER_BYID = "method_get_user_order_byid";
	public static String METHOD_GET_USER_CATEGORY_NOTIFY = "method_get_user_category_notify";
	public static String METHOD_RESET_USER_CATEGORY_NOTIFY = "method_reset_user_category_notify";
	public static String METHOD_GET_ADVERT = "method_get_advert";
	public static String METHOD_GET_SYS_MESSAGE = "method_get_sys_message";
	public static String METHOD_SEND_FEEDBACK = "method_sendback";
	public static String METHOD_UPDATE_NEWLY = "method_update_newly";
	public static String METHOD_GET_USER_SKILLDETAIL = "method_get_user_skilldetail";
	public static String METHOD_GET_USER_SKILLS = "method_get_user_skills";
	public static String METHOD_SAVE_SHAND_SETTING = "method_save_shand_setting";
	public static String METHOD_GET_SHAND_SETTING = "method_get_shand_setting";
	public static String METHOD_GET_USER_SHAND_CATEGORY_NOTIFY = "method_get_user_shand_category_notify";
	public static String METHOD_RESET_USER_SHAND_CATEGORY_NOTIFY = "method_reset_user_shand_category_notify";
	public static String METHOD_SET_APP_CURRENTSTATUS = "method_set_app_currentstatus";
	public static String METHOD_GET_APP_SETTING = "method_get_app_setting";

	/**
	 * Each value in this group is spelled out on its own rather than derived from its constant's
	 * name, so renaming a constant leaves its value unchanged.
	 */
	public static String METHOD_USER_LOGIN = "method_user_login";
	public static String METHOD_USER_REGISTER = "method_user_register";
	public static String METHOD_USER_MODIFY_PWD = "method_user_modify_pwd";
	public static String METHOD_USER_IS_EXIST = "method_user_is_exist";
	public static String METHOD_GET_ALL_CITY = "method_get_all_city";
	public static String METHOD_GET_ALL_DISTRICT = "method_get_city_all_district";
	public static String METHOD_GET_ALL_COMMUNITY = "method_get_city_all_community";
	public static String METHOD_GET_ALL_SKILL_CATEGORY = "method_get_all_skill_category";
	public static String METHOD_GET_ALL_SHAND_CATEGORY = "method_get_all_shand_category";
	public static String METHOD_GET_DEFAULT_CATEGORY = "method_get_default_category";
	public static String METHOD_GET_USER_POSITIONS = "method_get_user_positions";
	public static String METHOD_GET_USER_CATEGORY = "method_get_user_category";
	public static String METHOD_SEND_NEED_BROADCAST = "method_send_need_broadcast";
	public static String METHOD_CREATE_NEED_ORDER = "method_create_need_order";
	public static String METHOD_GET_USER_ORDERS = "method_get_user_orders";
	public static String METHOD_GET_SERVER_INFO = "method_get_server_info";
	public static String METHOD_UPDATE_NEED_ORDER = "method_update_need_order";
	public static String METHOD_GET_SERVERS_NEARBY = "method_get_servers_nearby";
	public static String METHOD_GET_SERVER_COMMENTS = "method_get_server_comments";
	public static String METHOD_SEND_NEED_P2P = "method_send_need_p2p";
	public static String METHOD_UPDATE_USER_CATEGORY = "method_update_user_category";
	public static String METHOD_UPDATE_USER_POSITIONS = "method_update_user_positions";
	public static String METHOD_ADD_USER_SKILL = "method_add_user_skill";
	public static String METHOD_ADD_CATEGORY = "method_add_category";
	public static String METHOD_GET_NEEDS_BROADCAST = "method_get_needs_broadcast";
	public static String METHOD_GET_NEED_INFO = "method_get_need_info";
	public static String METHOD_CATCH_NEED = "method_catch_need";
	public static String METHOD_GET_NEEDS_P2P = "method_get_needs_p2p";
	public static String METHOD_SEND_NEED_CUSTOM = "method_send_need_custom";
	public static String METHOD_GET_NEEDS_CUSTOM = "method_get_needs_custom";
	public static String METHOD_GET_NEED_CUSTOM_INFO = "method_get_need_custom_info";
	public static String METHOD_CATCH_NEED_CUSTOM = "method_catch_need_custom";
	public static String METHOD_CREATE_NEED_CUSTOM_ORDER = "method_create_need_custom_order";
	public static String METHOD_SEND_SECONDHAND = "method_send_secondhand";
	public static String METHOD_SEND_SECONDHAND_ORDER = "method_send_secondhand_order";
	public static String METHOD_GET_SECONDHANDS = "method_get_secondhands";
	public static String METHOD_GET_SECONDHAND_INFO = "method_get_secondhand_info";
	public static String METHOD_CATCH_SECONDHAND = "method_catch_secondhand";
	public static String METHOD_GET_SECONDHAND_ORDERS = "method_get_secondhand_orders";
	public static String METHOD_UPDATE_SECONDHAND_ORDER = "method_update_secondhand_order";
	public static String METHOD_GET_USER_INFO_BY_XMPPUID = "method_get_user_info_by_xmppuid";
	public static String METHOD_GET_USER_INFO = "method_get_user_info";
	public static String METHOD_SAVE_USER_INFO = "method_save_user_info";
	public static String METHOD_GET_USER_SKILL_BYID = "method_get_user_skill_byid";
	public static String METHOD_GET_ALL_SKILL_CATEGORY_SUGGEST = "method_get_all_skill_category_suggest";
	/**
	 * Both are bare ints with no unit recorded here, and changing either affects every class that
	 * reads it.
	 */
	public static int CNT_PER_LOAD = 10;
	public static int MAX_SEARCH_DISTANCE = 20;
	/**
	 * The three load-mode codes are 0, 1 and 2, so they can be switched on directly, and any new
	 * mode needs a value not already taken.
	 */
	public static int HTTP_RELOAD = 0;
	public static int HTTP_LOAD_MORE = 1;
	public static int HTTP_RELOAD_EDIT = 2; // 修改资料服务器下发信息加载
	// 订单状态
	public static String ORDER_STATUS_CATCH = "catch"; // 用户抢单或申请中
	/**
	 * Like catch above, these order statuses are plain lowercase words with no family prefix,
	 * unlike the p2p_, bc_ and sh_ values below.
	 */
	public static String ORDER_STATUS_START = "start"; // server开始进行服务,服务中
	public static String ORDER_STATUS_AGREE = "agree"; // 用户同意申请
	public static String ORDER_STATUS_DENY = "deny"; // 用户拒绝申请或主动取消
	public static String ORDER_STATUS_FINISH = "finish"; // 主动完成订单(用于自定义技能或quit后)
	// 登陆类型
	public static int LOGIN_TYPE_LOCAL = 0; // 本地登陆

	// ///////////////////////////////////friends向好友求助状态/////////////////////////////////
	public static String NEED_P2P_SEND = "p2p_send"; // 发起请求
	/**
	 * The p2p_ values and the bc_ values further down share the suffixes send, deny, agree,
	 * waitcomment, waitpay, consumer_commented, server_commented, finish and cancel, and only the
	 * bc_ family adds catch. This means a status string's prefix alone separates the friend-help
	 * flow from the broadcast flow.
	 */
	public static String NEED_P2P_DENY = "p2p_deny"; // 被拒绝考虑中
	public static String NEED_P2P_AGREE = "p2p_agree"; // 同意提供帮助
	public static String NEED_P2P_WAITCOMMENT = "p2p_waitcomment"; // 完成后等待客户评价
	public static String NEED_P2P_WAITPAY = "p2p_waitpay"; // 客户评价后等待客户付款
	public static String NEED_P2P_CONSUMER_COMMENTED = "p2p_consumer_commented";// 客户评价完成后等待服务者评价
	public static String NEED_P2P_SERVER_COMMENTED = "p2p_server_commented";// 服务者评价后等待客户付款,与上面状态区别为:上面状态为客户给交易评价,这里为服务者给客户评价
	public static String NEED_P2P_FINISH = "p2p_finish";// 完成付款,交易结束
	public static String NEED_P2P_CANCEL = "p2p_cancel";// 取消该交易

	// ///////////////////////////////////社区求助广播消息状态/////////////////////////////////
	// 1.用户发布求助广播的状态
	public static String NEED_BC_SEND = "bc_send"; // 发布求助
	// 2.服务者抢单状态
	public static String NEED_BC_CATCH = "bc_catch"; // 服务者申请抢单信息
	// 3.用户同意服务者申请抢单信息
	public static String NEED_BC_AGREE = "bc_agree"; // 同意提供帮助,同时该订单从广播变成交易
	// 4.用户拒绝服务者申请的抢单信息
	public static String NEED_BC_DENY = "bc_deny"; // 拒绝后该服务者信息为拒绝,其他服务者可以继续抢单
													// 订单还是广播状态
	// 6.完成后等待消费者评价
	public static String NEED_BC_WAITCOMMENT = "bc_waitcomment"; // 完成后等待客户评价
	// 7.客户评价后等待客户付款
	public static String NEED_BC_WAITPAY = "bc_waitpay"; // 客户评价后等待客户付款
	// 8.客户评价完成后等待服务者评价
	public static String NEED_BC_CONSUMER_COMMENTED = "bc_consumer_commented";// 客户评价完成后等待服务者评价
	// 9.服务者评价后等待客户付款,与上面状态区别为:上面状态为客户给交易评价,这里为服务者给客户评价
	public static String NEED_BC_SERVER_COMMENTED = "bc_server_commented";// 服务者评价后等待客户付款,与上面状态区别为:上面状态为客户给交易评价,这里为服务者给客户评价
	// 10.完成付款,交易结束
	public static String NEED_BC_FINISH = "bc_finish";// 完成付款,交易结束
	// 11.取消该交易
	public static String NEED_BC_CANCEL = "bc_cancel";// 取消该交易

	// /////////////////////////////////二手交易状态/////////////////////////////////
	// 1.发布信息
	public static String SHAND_BC_SEND = "sh_send";
	// 2.用户抢单申请,同时该订单变成交易
	public static String SHAND_BC_CATCH = "sh_catch";
	// 3.完成交易
	public static String SHAND_BC_FINISH = "sh_finish";
	// /////////////////////////////////排序方式/////////////////////////////////
	public static String SHAND_ORDER_TYPE_SUGGEST = "bySuggest";
	/**
	 * The sort keys are camel-case strings beginning with by, and second-hand sorting has five of
	 * them.
	 */
	public static String SHAND_ORDER_TYPE_NEWLY = "byNewly";
	public static String SHAND_ORDER_TYPE_DISTANCE = "byDistance";
	/**
	 * Price order is two separate keys, low-to-high and high-to-low, rather than one key plus a
	 * direction flag, so each direction is its own value.
	 */
	public static String SHAND_ORDER_TYPE_PRICE_LH = "byPriceLH";
	public static String SHAND_ORDER_TYPE_PRICE_HL = "byPriceHL";
	/**
	 * SHAND_ORDER_TYPE_DISTANCE and ORDER_TYPE_DISTANCE hold the same byDistance string, so a
	 * received byDistance value by itself does not show which list it was meant for.
	 */
	public static String ORDER_TYPE_DISTANCE = "byDistance";
	public static String ORDER_TYPE_SERVERCNT = "byServerCnt";
	public static String ORDER_TYPE_COMMENTAVG = "byCommentAvg";
	public static String ORDER_TYPE_OTHER = "byOther";
	// ////////////////////////////////一些特殊的值//////////////////////////////
	public static int ID_READY_INSERT = -1;
	/**
	 * ID_READY_INSERT (-1) and ID_NOT_EXIST (0) are two distinct sentinels, so code can tell a
	 * record awaiting insertion apart from one that does not exist. A real ID must avoid both
	 * values.
	 */
	public static int ID_NOT_EXIST = 0;
	// ////////////////////////////////技能服务价格类别//////////////////////////////
	// 技能服务有4类价格类别:
	public static String PRICE_TYPE_NORMAL_PERCNT = "normal_percnt"; // 常规按次收费
	/**
	 * The two normal_ values share a prefix, so a startsWith check on normal_ selects both the
	 * per-count and per-hour types without matching meet or free.
	 */
	public static String PRICE_TYPE_NORMAL_PERHOUR = "normal_perhour";// 常规按小时收费
	public static String PRICE_TYPE_MEET = "meet"; // 见面后收费
	public static String PRICE_TYPE_FREE = "free"; // 免费

	// 提现接口
	public static String METHOD_PAY_PAY_REVERT = "method_pay_pay_revert";
	public static String METHOD_PAY_PAY_WITHDRAWS = "method_pay_pay_withdraws";
	/**
	 * Its value, method_pay_get_pay_withdraws, has an underscore that the constant name lacks, so
	 * code must use the value as written and not rebuild it from the name.
	 */
	public static String METHOD_PAY_GET_PAYWITHDRAWS = "method_pay_get_pay_withdraws";
	public static String METHOD_PAY_SAVE_USERINFO = "method_pay_save_userinfo";
	public static String METHOD_PAY_GET_USERINFO = "method_pay_get_userinfo";
	public static String METHOD_GET_USER_INCOME = "method_get_user_income";
}
