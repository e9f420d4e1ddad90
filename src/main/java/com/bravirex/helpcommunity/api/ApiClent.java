/*
 * Sends each of the app's remote API calls through one static facade. Each public request method
 * packs its JSONObject into a parameter map with createSearchParams, tagged with a method constant
 * from ApiConfig, and posts that map to ApiConfig.API_URL through JsonClient.post. The reply is
 * handed to a JsonApiAsyncHttpResponseHandler built from the caller's callback and the same method
 * name. Results therefore reach the caller only through ClientCallback or, for calls that carry an
 * extra Bundle, through ClientCallbackWithMark. The class holds no fields, so calls share no state
 * inside it. replaceArrayJsonStr is a separate string helper that turns quoted array text back
 * into bare JSON arrays.
 */
package com.bravirex.helpcommunity.api;

import android.os.Bundle;

import com.bravirex.helpcommunity.util.DesUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对外提供的访问方案接口,参数为JSONObject,经加密后提交
 */
public class ApiClent {

	/**
	 * Result listener for the plain request methods. Each of its methods receives the method name
	 * that was posted, so one listener can serve several requests and branch on that string.
	 */
	public interface ClientCallback {
		void onSuccess(String method, JSONArray dataArray);

		void onFailure(String method, String responseString);

		void onError(String method, Exception ex);
	}

	/**
	 * Same three outcomes as ClientCallback, plus a Bundle. Request methods that take a Bundle
	 * pass it to the handler together with this callback, so context chosen by the caller can
	 * travel with the request instead of being kept elsewhere.
	 */
	public interface ClientCallbackWithMark {
		void onSuccess(String method, Bundle mark, JSONArray dataArray);

		void onFailure(String method, Bundle mark, String responseString);

		void onError(String method, Bundle mark, Exception ex);
	}

	/**
	 * Rewrites JSON text in which arrays appear as quoted strings so that they read as bare
	 * arrays. It works by plain substring replacement with no parsing, so any matching character
	 * sequence is rewritten, even one inside a string value. A null argument throws
	 * NullPointerException at the first replace.
	 */
	public static String replaceArrayJsonStr(String string) {
		// Every backslash anywhere in the input is dropped before matching, so an escaped quote
		// becomes a plain quote and the patterns below can see it.
		string = string.replace("\\", "");
		// If quote, bracket, bracket, quote appears anywhere, only quote-bracket and bracket-quote
		// are stripped: {"a":"[]"} becomes {"a":[]"} and then {"a":[]}. Otherwise five
		// replacements run in order, with the three-character forms before the two-character ones
		// so that a quote on each side of a bracket goes in one step. Example: {"a":"[1,2]"}
		// becomes {"a":[1,2]"} and then {"a":[1,2]}. The last step turns quote-comma-quote before
		// http into a bare comma.
		if (string.indexOf("\"[]\"") >= 0) {
			return string.replace("\"[", "[").replace("]\"", "]");
		} else {
			// "[\"[134136, 'aaa']\""
			return string.replace("\"[\"", "[").replace("\"[", "[")
					.replace("\"]\"", "]").replace("]\"", "]")
					.replace("\",\"http", ",http");
		}
	}

	/**
	 * Builds the form for one request. The JSON body goes only inside the Extra value, encrypted
	 * from its toString text, while namespace and method are sent as plain values beside it. A new
	 * map is built on each call, so requests never share parameter state. A null postParams throws
	 * NullPointerException before anything is posted.
	 */
	private static HashMap<String, String> createSearchParams(
			JSONObject postParams, String method) {
		HashMap<String, String> searchParams = new HashMap<String, String>();

		searchParams.put("namespace", "json_api_encry");
		searchParams.put("method", method);
		// Encryption runs here on the calling thread, before JsonClient is involved. Any exception
		// from DesUtils.encrypt therefore reaches the caller directly and never the callback.
		searchParams.put("Extra",
				DesUtils.encrypt(postParams.toString(), "key"));

		return searchParams;
	}

	/**
	 * Template for every plain request below: build the map, wrap the callback with the method
	 * name, then post. The method returns nothing, so the caller can act on the outcome only
	 * inside clientCallback.
	 */
	public static void getUserCategoryNotify(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_CATEGORY_NOTIFY);

		// The method name is read back from the map rather than passed a second time, so the label
		// handed to the callback cannot drift from the value actually posted.
		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		// Posting is the last step, so the handler already exists and holds its callback before
		// any reply can arrive.
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Counterpart of getUserCategoryNotify. Only the method constant differs, so a shared listener
	 * tells the two replies apart by the method string.
	 */
	public static void resetUserCategoryNotify(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_RESET_USER_CATEGORY_NOTIFY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Adds nothing to postParams besides the namespace and method fields. Any keys the server
	 * expects must already be in the JSONObject.
	 */
	public static void getAdvert(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_ADVERT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Same shape as the methods above. A failure while building the map throws here, because it
	 * happens before the handler is created.
	 */
	public static void getSysMessage(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_SYS_MESSAGE);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Every field of postParams, whatever its size, is encrypted into the single Extra value
	 * rather than sent as separate form fields.
	 */
	public static void sendFeedBack(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_FEEDBACK);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_UPDATE_NEWLY as it stands. The callback's method argument equals that
	 * constant's value.
	 */
	public static void getUpdateNewly(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_UPDATE_NEWLY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Pairs with getUserSkills below. Both use ClientCallback, and the data reaches onSuccess as a
	 * JSONArray even when only one record is expected.
	 */
	public static void getUserSkillDetail(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_SKILLDETAIL);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Differs from getUserSkillDetail only in its method constant. The contents of postParams
	 * decide what the server is asked for.
	 */
	public static void getUserSkills(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_SKILLS);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Writes under METHOD_SAVE_SHAND_SETTING. getSHandSetting below is the matching read, with the
	 * same callback shape.
	 */
	public static void saveSHandSetting(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SAVE_SHAND_SETTING);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Reads under METHOD_GET_SHAND_SETTING. Only the JSON passed in distinguishes one request of
	 * this kind from another.
	 */
	public static void getSHandSetting(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_SHAND_SETTING);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Mirrors getUserCategoryNotify, using the SHAND notify constant instead.
	 */
	public static void getUserSHandCategoryNotify(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_SHAND_CATEGORY_NOTIFY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Mirrors resetUserCategoryNotify, using the SHAND notify constant instead.
	 */
	public static void resetUserSHandCategoryNotify(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_RESET_USER_SHAND_CATEGORY_NOTIFY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SET_APP_CURRENTSTATUS. No value is returned here, so the caller learns of
	 * success only through onSuccess.
	 */
	public static void setAppCurrentStatus(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SET_APP_CURRENTSTATUS);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_APP_SETTING. The extra indentation of the parameters does not change
	 * how it behaves.
	 */
	public static void getAppSetting(JSONObject postParams,
											ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
											ApiConfig.METHOD_GET_APP_SETTING);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Whatever postParams holds, including any login fields, leaves the device only inside the
	 * encrypted Extra value.
	 */
	public static void userLogin(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_USER_LOGIN);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Same path as userLogin, under METHOD_USER_REGISTER. A listener shared by both calls must
	 * check the method string to know which reply arrived.
	 */
	public static void userRegister(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_USER_REGISTER);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_USER_MODIFY_PWD. Its contents are protected only by the encryption in
	 * createSearchParams, like every other call.
	 */
	public static void userModifyPwd(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_USER_MODIFY_PWD);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_USER_IS_EXIST. The answer comes back through the callback as a JSONArray,
	 * not as a boolean.
	 */
	public static void userIsExist(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_USER_IS_EXIST);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_ALL_CITY. The two methods that follow reuse the same pattern with the
	 * district and community constants.
	 */
	public static void getAllCity(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_ALL_CITY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Uses METHOD_GET_ALL_DISTRICT as it stands. The method string seen by the callback is that
	 * constant, not this Java method's name.
	 */
	public static void getCityAllDistrict(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_ALL_DISTRICT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Uses METHOD_GET_ALL_COMMUNITY as it stands, so the callback again sees the constant rather
	 * than the Java method name.
	 */
	public static void getCityAllCommunity(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_ALL_COMMUNITY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_ALL_SKILL_CATEGORY. The suggest variant further down uses its own
	 * constant.
	 */
	public static void getAllSkillCategory(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_ALL_SKILL_CATEGORY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_ALL_SHAND_CATEGORY, the SHAND counterpart of getAllSkillCategory.
	 */
	public static void getAllShandCategory(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_ALL_SHAND_CATEGORY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_DEFAULT_CATEGORY. Nothing is cached in this class, so each call goes
	 * to the server again.
	 */
	public static void getDefaultCategory(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_DEFAULT_CATEGORY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Read counterpart of updateUserCategory further down. Both use ClientCallback.
	 */
	public static void getUserCategory(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_CATEGORY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Read counterpart of updateUserPositions further down. Both use ClientCallback.
	 */
	public static void getUserPositions(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_POSITIONS);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SEND_NEED_BROADCAST. getNeedsBroadcast is the read side and takes a
	 * Bundle mark.
	 */
	public static void sendNeedBroadcast(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_NEED_BROADCAST);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_CREATE_NEED_ORDER. updateNeedOrder below uses its own constant on the
	 * same path.
	 */
	public static void createNeedOrder(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_CREATE_NEED_ORDER);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * The Bundle params is never added to searchParams. It goes only to the handler, beside a
	 * ClientCallbackWithMark, so it stays with the reply instead of being posted.
	 */
	public static void getUserOrders(JSONObject postParams, Bundle params,
			ClientCallbackWithMark clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_ORDERS);

		// Three-argument handler: the Bundle is stored with the callback and the method name, so
		// the marked listener can receive it again.
		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"),
				params);
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_SERVER_INFO. getServersNearby and getServerComments follow the same
	 * plain pattern.
	 */
	public static void getServerInfo(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_SERVER_INFO);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_UPDATE_NEED_ORDER. It is the plain-callback partner of createNeedOrder.
	 */
	public static void updateNeedOrder(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_UPDATE_NEED_ORDER);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_SERVERS_NEARBY. Any location values must already be inside
	 * postParams, because none are added here.
	 */
	public static void getServersNearby(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_SERVERS_NEARBY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_SERVER_COMMENTS with a plain callback, unlike getCategoryComment,
	 * which takes a Bundle.
	 */
	public static void getServerComments(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_SERVER_COMMENTS);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SEND_NEED_P2P. getNeedsP2p is the read side and takes a Bundle mark.
	 */
	public static void sendNeedP2p(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_NEED_P2P);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_ADD_USER_SKILL. getUserSkillById and getUserSkills read skills back
	 * through separate constants.
	 */
	public static void addUserSkill(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_ADD_USER_SKILL);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_ALL_SKILL_CATEGORY_SUGGEST, separate from getAllSkillCategory.
	 */
	public static void getAllSkillCategorySuggest(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_ALL_SKILL_CATEGORY_SUGGEST);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_ADD_CATEGORY. Like every request here, it sends whatever JSON it is given
	 * without checking it.
	 */
	public static void addCategory(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_ADD_CATEGORY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Write counterpart of getUserCategory, posted under METHOD_UPDATE_USER_CATEGORY.
	 */
	public static void updateUserCategory(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_UPDATE_USER_CATEGORY);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Write counterpart of getUserPositions, posted under METHOD_UPDATE_USER_POSITIONS.
	 */
	public static void updateUserPositions(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_UPDATE_USER_POSITIONS);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Marked request. mark goes to the handler, not into the posted form, so the listener can tell
	 * which call a reply belongs to when several calls are in flight.
	 */
	public static void getNeedsBroadcast(JSONObject postParams, Bundle mark,
			ClientCallbackWithMark clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_NEEDS_BROADCAST);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"), mark);
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_NEED_INFO with a plain callback. catchNeed follows the same pattern.
	 */
	public static void getNeedInfo(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_NEED_INFO);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_CATCH_NEED. Its reply reaches the same ClientCallback shape as every
	 * plain request.
	 */
	public static void catchNeed(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_CATCH_NEED);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Marked like getNeedsBroadcast. The Bundle travels to the handler unchanged and is not
	 * encrypted or posted.
	 */
	public static void getNeedsP2p(JSONObject postParams, Bundle mark,
			ClientCallbackWithMark clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_NEEDS_P2P);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"), mark);
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * First of the custom-need calls. They follow the same pattern as the need calls above, each
	 * with its own constant.
	 */
	public static void sendNeedCustom(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_NEED_CUSTOM);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_NEEDS_CUSTOM with a plain callback, unlike the marked getNeedsP2p and
	 * getNeedsBroadcast.
	 */
	public static void getNeedsCustom(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_NEEDS_CUSTOM);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_NEED_CUSTOM_INFO.
	 */
	public static void getNeedCustomInfo(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_NEED_CUSTOM_INFO);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_CATCH_NEED_CUSTOM.
	 */
	public static void catchNeedCustom(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_CATCH_NEED_CUSTOM);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_CREATE_NEED_CUSTOM_ORDER, the custom-need counterpart of createNeedOrder.
	 */
	public static void createNeedCustomOrder(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_CREATE_NEED_CUSTOM_ORDER);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * First of the second-hand calls. Each posts under its own SECONDHAND constant on the shared
	 * path.
	 */
	public static void sendSecondHand(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_SECONDHAND);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SEND_SECONDHAND_ORDER. getSecondHandOrders reads these orders with a
	 * Bundle mark.
	 */
	public static void sendSecondHandOrder(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_SECONDHAND_ORDER);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_SECONDHANDS with a plain callback.
	 */
	public static void getSecondHands(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_SECONDHANDS);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_SECONDHAND_INFO.
	 */
	public static void getSecondHandInfo(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_SECONDHAND_INFO);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_CATCH_SECONDHAND.
	 */
	public static void catchSecondHand(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_CATCH_SECONDHAND);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Marked request. The Bundle defaultShowNode is handed to the handler as is, so whatever it
	 * holds is available again to the ClientCallbackWithMark.
	 */
	public static void getSecondHandOrders(JSONObject postParams,
			Bundle defaultShowNode, ClientCallbackWithMark clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_SECONDHAND_ORDERS);

		// As in getUserOrders, the Bundle is a constructor argument of the handler and never
		// enters searchParams.
		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"),
				defaultShowNode);
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_UPDATE_SECONDHAND_ORDER, the write side for the orders read above.
	 */
	public static void updateSecondHandOrder(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_UPDATE_SECONDHAND_ORDER);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_USER_INFO_BY_XMPPUID. getUserInfo below differs only in its constant.
	 */
	public static void getUserInfoByXmppUid(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_INFO_BY_XMPPUID);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_USER_INFO. saveUserInfo further down is the write side.
	 */
	public static void getUserInfo(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_INFO);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SEND_CATEGORY_COMMENT. getCategoryComment reads comments back with a
	 * Bundle mark.
	 */
	public static void sendCategoryComment(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_CATEGORY_COMMENT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Marked request. defaultCommentNum is a Bundle that goes only to the handler, so a listener
	 * can use its values without keeping state of its own.
	 */
	public static void getCategoryComment(JSONObject postParams,
			Bundle defaultCommentNum, ClientCallbackWithMark clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_CATEGORY_COMMENT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"),
				defaultCommentNum);
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Uses METHOD_SEED_NEED_REPORT as it stands. The callback's method string equals that
	 * constant's value.
	 */
	public static void sendNeedReport(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEED_NEED_REPORT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SEND_SKILL_REPORT. It is one of three report calls that differ only in
	 * their constant.
	 */
	public static void sendSkillReport(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_SKILL_REPORT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SEND_SHAND_REPORT.
	 */
	public static void sendSHandReport(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SEND_SHAND_REPORT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SAVE_SKILL_TO_COLLECTION. removeSkillFromCollection below uses its own
	 * constant.
	 */
	public static void saveSkillToCollection(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SAVE_SKILL_TO_COLLECTION);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_REMOVE_SKILL_FROM_COLLECTION. Nothing in this class tracks what has
	 * already been saved.
	 */
	public static void removeSkillFromCollection(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_REMOVE_SKILL_FROM_COLLECTION);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Marked request. The Bundle page goes to the handler with the callback, so the reply can be
	 * matched to the Bundle that was passed in.
	 */
	public static void getUserSkillCollection(JSONObject postParams,
			Bundle page, ClientCallbackWithMark clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_SKILL_COLLECTION);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"), page);
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_ADD_USER_POINT with a plain callback.
	 */
	public static void addUserPoint(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_ADD_USER_POINT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_USER_AUTH. Any fields it needs must be placed in postParams by the
	 * caller.
	 */
	public static void userAuth(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_USER_AUTH);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_SAVE_USER_INFO. paySaveUserInfo further down uses a separate PAY
	 * constant.
	 */
	public static void saveUserInfo(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_SAVE_USER_INFO);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_GET_USER_SKILL_BYID. The id must be inside postParams, because this
	 * method takes no separate id argument.
	 */
	public static void getUserSkillById(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_SKILL_BYID);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * First of the pay calls. Each posts under its own PAY constant on the same encrypted path.
	 */
	public static void payPayRevert(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_PAY_PAY_REVERT);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_PAY_PAY_WITHDRAWS. payGetPayWithDraws reads the results with a Bundle
	 * mark.
	 */
	public static void payPayWithDraws(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_PAY_PAY_WITHDRAWS);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Marked request. param goes to the handler, not into the posted form.
	 */
	public static void payGetPayWithDraws(JSONObject postParams, Bundle param,
			ClientCallbackWithMark clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_PAY_GET_PAYWITHDRAWS);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"), param);
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_PAY_SAVE_USERINFO. It is separate from saveUserInfo and uses its own
	 * constant.
	 */
	public static void paySaveUserInfo(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_PAY_SAVE_USERINFO);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}

	/**
	 * Posts under METHOD_PAY_GET_USERINFO, the read side of paySaveUserInfo.
	 */
	public static void payGetUserInfo(JSONObject postParams,
			ClientCallback clientCallback) {
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_PAY_GET_USERINFO);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}
	
	/*
	 * 获取订单信息
	 */
	public static void getUserOrderById(JSONObject postParams,
			ClientCallback clientCallback) {
		// Posts under METHOD_GET_USER_ORDER_BYID with a plain callback, unlike the marked
		// getUserOrders.
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_ORDER_BYID);

		JsonApiAsyncHttpResponseHandler responseHandler = new JsonApiAsyncHttpResponseHandler(
				clientCallback, searchParams.get("method"));
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);		
	}
	
	/*
	 * 获取用户余额信息（交易明细）
	 */
	public static void getUserInCome(JSONObject postParams, Bundle mark,
			ClientCallbackWithMark callback) {
		// Marked request like the others. Here the listener parameter is named callback rather
		// than clientCallback.
		HashMap<String, String> searchParams = createSearchParams(postParams,
				ApiConfig.METHOD_GET_USER_INCOME);

		// The mark Bundle rides with the handler together with the method name read back from the
		// map.
		JsonApiAsyncHttpResponseHandler responseHandler = 
				new JsonApiAsyncHttpResponseHandler(callback, searchParams.get("method"), mark);
		// Final post. As in every request method, nothing runs after it, so the caller continues
		// at once and the outcome reaches it only through the callback.
		JsonClient.post(ApiConfig.API_URL, searchParams, responseHandler);
	}
}
