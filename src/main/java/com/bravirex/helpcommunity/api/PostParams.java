/*
 * Builds the JSONObject parameter sets used by the api package, with one static builder per call.
 * Each method makes a new JSONObject, puts its arguments under fixed key names and returns it.
 * Model arguments go in as the result of their toJsonStr method, while ints, floats, booleans and
 * strings go in directly. The methods share no state and need no call order. Any exception thrown
 * inside a try block is caught and printed, so a caller always gets a non-null object, though it
 * may lack every key after the put that failed.
 */
package com.bravirex.helpcommunity.api;

import com.bravirex.helpcommunity.user.model.AuthInfoModel;
import com.bravirex.helpcommunity.user.model.CommentModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.NeedReportModel;
import com.bravirex.helpcommunity.user.model.PayUserInfo;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.SHandReportModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.SkillReportModel;
import com.bravirex.helpcommunity.user.model.UserModel;

import org.json.JSONObject;

/**
 * Has only static builders and no fields, so each call is independent and each returned object
 * belongs to the caller alone.
 */
public class PostParams {

	/**
	 * No keys are put, so the result serializes as {}; a new instance each call means a caller can
	 * add keys without touching anyone else's object.
	 */
	public static JSONObject getAllCityPosts(){
		JSONObject params = new JSONObject();
		return params;
	}

	public static JSONObject getUserCategoryNotifyPosts(int userId) {
		JSONObject params = new JSONObject();
		// JSONObject.put declares the checked JSONException, so each builder wraps its puts; on
		// failure the trace is printed and the partly filled object is still returned, never null.
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Both ids are put without checks, so zero or negative ids are sent exactly as passed.
	 */
	public static JSONObject resetUserCategoryNotifyPosts(int userId, int userCategoryId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("userCategoryId", userCategoryId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same single-key shape as getUserCategoryNotifyPosts; the key is "userId" with that exact
	 * casing.
	 */
	public static JSONObject getAdvertPosts(int userId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getSysMessagePosts(int userId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * With org.json, putting a null value removes the mapping, so a null content gives an object
	 * holding only userId rather than a content key set to null.
	 */
	public static JSONObject sendFeedBackPosts(int userId, String content) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * A null platform leaves the object empty for the same reason.
	 */
	public static JSONObject getUpdateNewlyPosts(String platform) {
		JSONObject params = new JSONObject();
		try {
			params.put("platform", platform);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getUserSkillDetailPosts(int userId, int skillId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skillId", skillId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getUserSkillsPosts(int userId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Calling toJsonStr on a null userInfo throws NullPointerException; the catch absorbs it and
	 * the result holds only userId.
	 */
	public static JSONObject saveUserInfoPosts(int userId, UserModel userInfo) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("userInfo", userInfo.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject saveSHandSettingPosts(int userId, GsonObject shandSetting) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			// Unlike the other model builders, the GsonObject itself is stored rather than its
			// toJsonStr result, so how it is written out depends on how JSONObject handles that
			// type.
			params.put("shandSetting", shandSetting);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getSHandSettingPosts(int userId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getUserSHandCategoryNotifyPosts(int userId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject resetUserSHandCategoryNotifyPosts(int userId, int shCategoryId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("shCategoryId", shCategoryId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Any of the two strings may be null, in which case only that key is missing.
	 */
	public static JSONObject setAppCurrentStatusPosts(int userId, String platform, String appStatus) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("platform", platform);
			params.put("appStatus", appStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

    public static JSONObject getAppSettingPosts(){
        JSONObject params = new JSONObject();
        return params;
    }

	/**
	 * The credentials are put exactly as given, with no encoding in this method; loginType is
	 * stored as a JSON number.
	 */
	public static JSONObject userLoginPosts(int loginType, String user, String pwd) {
		JSONObject params = new JSONObject();
		try {
			params.put("loginType", loginType);
			params.put("user", user);
			params.put("pwd", pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Five keys in a fixed order; if any put failed, the keys after it would be missing, though
	 * string and int puts with a non-null name do not normally throw.
	 */
	public static JSONObject userRegisterPosts(int registerType, String user, String pwd, String xmppUser, String xmppPwd) {
		JSONObject params = new JSONObject();
		try {
			params.put("registerType", registerType);
			params.put("user", user);
			params.put("pwd", pwd);
			params.put("xmppUser", xmppUser);
			params.put("xmppPwd", xmppPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Both the current and the new password go under separate keys, pwd and newPwd.
	 */
	public static JSONObject userModifyPwdPosts(String user, String pwd, String newPwd) {
		JSONObject params = new JSONObject();
		try {
			params.put("user", user);
			params.put("pwd", pwd);
			params.put("newPwd", newPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Only the user key is put; a null user gives an empty object.
	 */
	public static JSONObject userIsExistPosts(String user) {
		JSONObject params = new JSONObject();
		try {
			params.put("user", user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same cityId shape as getCityAllCommunityPosts; the two differ only in which caller uses
	 * them.
	 */
	public static JSONObject getCityAllDistrictPosts(int cityId){
		JSONObject params = new JSONObject();
		try {
			params.put("cityId", cityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getCityAllCommunityPosts(int cityId){
		JSONObject params = new JSONObject();
		try {
			params.put("cityId", cityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Takes no arguments and puts no keys, like getAllShandCategoryPosts and
	 * getAllSkillCategorySuggestPosts.
	 */
	public static JSONObject getAllSkillCategoryPosts(){
		JSONObject params = new JSONObject();
		return params;
	}

	public static JSONObject getAllShandCategoryPosts(){
		JSONObject params = new JSONObject();
		return params;
	}

	public static JSONObject getAllSkillCategorySuggestPosts(){
		JSONObject params = new JSONObject();
		return params;
	}

	public static JSONObject getDefaultCategoryPosts(int userId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getUserPositionsPosts(int userId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getUserCategoryPosts(int userId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The need goes in as its toJsonStr result; a null need leaves only userId.
	 */
	public static JSONObject sendNeedBroadcastPosts(int userId, NeedModel need){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("need", need.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject createNeedOrderPosts(int userId, int needId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("needId", needId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * isConsumer is stored as a JSON boolean. For example (7, true, null, 0, 20) yields
	 * {"userId":7,"isConsumer":true,"of":0,"cnt":20}, because the null status drops its key. of
	 * and cnt are not checked.
	 */
	public static JSONObject getUserOrdersPosts(int userId, boolean isConsumer, String status, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("isConsumer", isConsumer);
			params.put("status", status);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getServerInfoPosts(int userId, int serverUID){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			// The key is spelled serverUId, with a lowercase d, unlike the parameter name and
			// unlike targetUID in getServerCommentsPosts; whatever reads it must use this exact
			// spelling.
			params.put("serverUId", serverUID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * reason and payWay may be null, which simply omits those keys; status is passed as a free
	 * string with no check here.
	 */
	public static JSONObject updateNeedOrderPosts(int userId, int orderId, String status, String reason, String payWay){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("orderId", orderId);
			params.put("status", status);
			params.put("reason", reason);
			params.put("payWay", payWay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The float arguments widen to double and use put(String, double), so 116.4f is written as
	 * roughly 116.4000015. That put throws JSONException for NaN or infinite values, which would
	 * leave out every key after it, such as lat when lng is NaN.
	 */
	public 	static JSONObject getServersNearbyPosts(int userId, int skillCategoryId, int of, int cnt, int positionId, String communityUid, float maxDistance, String filter,
									   float lng, float lat){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skillCategoryId", skillCategoryId);
			params.put("of", of);
			params.put("cnt", cnt);
			params.put("positionId", positionId);
			params.put("communityUid", communityUid);
			params.put("maxDistance", maxDistance);
			params.put("filter", filter);
			params.put("lng", lng);
			params.put("lat", lat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * This nine-argument overload has no communityUid; Java picks it over the ten-argument form by
	 * argument count, and the keys it does put are the same.
	 */
	public 	static JSONObject getServersNearbyPosts(int userId, int skillCategoryId, int of, int cnt, int positionId, float maxDistance, String filter,
													float lng, float lat){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skillCategoryId", skillCategoryId);
			params.put("of", of);
			params.put("cnt", cnt);
			params.put("positionId", positionId);
			params.put("maxDistance", maxDistance);
			params.put("filter", filter);
			params.put("lng", lng);
			params.put("lat", lat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The key is targetUID, all capitals at the end.
	 */
	public 	static JSONObject getServerCommentsPosts(int userId, int targetUID){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("targetUID", targetUID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Adds targetUserId to the same need payload that sendNeedBroadcastPosts sends.
	 */
	public static JSONObject sendNeedP2pPosts(int userId, int targetUserId, NeedModel need){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("targetUserId", targetUserId);
			params.put("need", need.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * skill goes in as its toJsonStr result; a null skill leaves only userId.
	 */
	public static JSONObject addUserSkillPosts(int userId, SkillModel skill){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skill", skill.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * categories is put as one prebuilt string, not a JSON array, so the caller must format it.
	 */
	public static JSONObject updateUserCategoryPosts(int userId, String categories, boolean isConsumer){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("categories", categories);
			params.put("isConsumer", isConsumer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * A null category throws inside the try and yields only userId.
	 */
	public static JSONObject addCategoryPosts(int userId, SkillCategoryModel category){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("category", category.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * positions is, like categories, a caller-formatted string put as is.
	 */
	public static JSONObject updateUserPositionsPosts(int userId, String positions){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("positions", positions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same four-key shape as getNeedsP2pPosts.
	 */
	public static JSONObject getNeedsBroadcastPosts(int userId, int skillId, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skillId", skillId);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getNeedInfoPosts(int userId, int needId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("needId", needId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same key pair as getNeedInfoPosts and createNeedOrderPosts.
	 */
	public static JSONObject catchNeedPosts(int userId, int needId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("needId", needId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same keys as getNeedsBroadcastPosts.
	 */
	public static JSONObject getNeedsP2pPosts(int userId, int skillId, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skillId", skillId);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The key is "shand" in lower case, while the id key in the next builders is "SHandId".
	 */
	public static JSONObject sendSecondHandPosts(int userId, SHandModel shand){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("shand", shand.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The key starts with a capital S, so SHandId and shandId would be different keys.
	 */
	public static JSONObject sendSecondHandOrderPosts(int userId, int SHandId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("SHandId", SHandId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * communityUid is put before the paging keys here, which does not change key lookup. The NaN
	 * or infinity rule for floats from getServersNearbyPosts applies to maxDistance, lng and lat.
	 */
	public static JSONObject getSecondHandsPosts(int userId, int SHandCategoryId, int of, int cnt, int positionId, String communityUid, float maxDistance, String filter,
									float lng, float lat){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("SHandCategoryId", SHandCategoryId);
			params.put("communityUid", communityUid);
			params.put("of", of);
			params.put("cnt", cnt);
			params.put("positionId", positionId);
			params.put("maxDistance", maxDistance);
			params.put("filter", filter);
			params.put("lng", lng);
			params.put("lat", lat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getSecondHandInfoPosts(int userId, int SHandId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("SHandId", SHandId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject catchSecondHandPosts(int userId, int SHandId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("SHandId", SHandId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Paging keys only, with no status filter, unlike getUserOrdersPosts.
	 */
	public static JSONObject getSecondHandOrdersPosts(int userId, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * status is a free string with no check here.
	 */
	public static JSONObject updateSecondHandOrderPosts(int userId, int orderId, String status){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("orderId", orderId);
			params.put("status", status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getUserInfoPosts(int userId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The key uses an underscore, xmpp_uid, unlike the camel-case keys elsewhere.
	 */
	public static JSONObject getUserInfoByXmppUidPosts(String xmpp_uid) {
		JSONObject params = new JSONObject();
		try {
			params.put("xmpp_uid", xmpp_uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * This overload uses the key "user" where the two-argument form uses "userInfo". If auth is
	 * null, user is already put, so the result has userId and user but no auth.
	 */
	public static JSONObject saveUserInfoPosts(int userId, UserModel user, AuthInfoModel auth) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("user", user.toJsonStr());
			params.put("auth", auth.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * comment is put before userId, so a null comment throws before userId goes in, and the object
	 * comes back empty.
	 */
	public static JSONObject sendCategoryCommentPosts(int userId, CommentModel comment){
		JSONObject params = new JSONObject();
		try {
			params.put("comment", comment.toJsonStr());
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * This overload adds needId; the four-argument form below omits that key entirely rather than
	 * sending a default.
	 */
	public static JSONObject getCategoryCommentPosts(int userId, int categoryId, int needId, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("categoryId", categoryId);
			params.put("needId", needId);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getCategoryCommentPosts(int userId, int categoryId, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("categoryId", categoryId);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Each of the three report builders uses the same key "report", so the report type is set only
	 * by which call uses the object.
	 */
	public static JSONObject sendNeedReportPosts(int userId, NeedReportModel report){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("report", report.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * A null report gives an object with only userId.
	 */
	public static JSONObject sendSkillReportPosts(int userId, SkillReportModel report){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("report", report.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject sendSHandReportPosts(int userId, SHandReportModel report){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("report", report.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same key pair as removeSkillFromCollectionPosts and getUserSkillByIdPosts.
	 */
	public static JSONObject saveSkillToCollectionPosts(int userId, int skillId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skillId", skillId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject removeSkillFromCollectionPosts(int userId, int skillId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skillId", skillId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * topCategoryId is put without checks next to the paging keys.
	 */
	public static JSONObject getUserSkillCollectionPosts(int userId, int topCategoryId, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("topCategoryId", topCategoryId);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getUserSkillByIdPosts(int userId, int skillId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("skillId", skillId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * point widens to double, so a NaN or infinite value makes put throw and leaves only userId.
	 */
	public static JSONObject addUserPointPosts(int userId, float point){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("point", point);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same shape as the auth part of the three-argument saveUserInfoPosts; a null auth leaves only
	 * userId.
	 */
	public static JSONObject userAuth(int userId, AuthInfoModel auth){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("auth", auth.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same userId and orderId pair as getUserOrderByIdPosts.
	 */
	public static JSONObject payPayRevert(int userId, int orderId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("orderId", orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * cash widens to double, so 0.1f is written as about 0.10000000149011612, and NaN or infinity
	 * drops the cash key.
	 */
	public static JSONObject payPayWithDraws(int userId, float cash){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("cash", cash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The same float rule holds; if cash fails, the paging keys after it are missing too.
	 */
	public static JSONObject payGetPayWithDraws(int userId, float cash, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("cash", cash);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The key is payInfo, not info; a null info leaves only userId.
	 */
	public static JSONObject paySaveUserInfo(int userId, PayUserInfo info){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("payInfo", info.toJsonStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject payGetUserInfoPosts(int userId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static JSONObject getUserOrderByIdPosts(int userId, int orderId){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("orderId", orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Paging keys are passed through with no range check, so a negative of or cnt is sent as is.
	 */
	public static JSONObject getUserInComePosts(int userId, int of, int cnt){
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("of", of);
			params.put("cnt", cnt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
}
