package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (server.php): what it keeps and one answer per method the app
 * calls. Rows are JSON objects keyed as the app's models; all state is in memory and starts from
 * seed.json. Answers are JSON arrays: R0 = [{"res":0|1,"extras":{"id":..,"orderSqueue":..}}].
 */
class Backend {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Who may make an order move (from>to): C consumer, S server, O another user; "p2p:"/"bc:" = that kind only. */
	private static final Map<String, String> MOVES = new HashMap<>();
	static {
		for (String m : new String[] { "send>cancel C", "p2p:send>agree S", "p2p:send>deny S", "bc:send>catch O",
				"bc:catch>agree C", "bc:catch>deny C", "agree>waitserver C", "agree>waitcomment C",
				"waitserver>waitcomment C", "agree>cancel CS", "p2p:waitserver>cancel S",
				"waitcomment>consumer_commented C", "server_commented>consumer_commented C",
				"waitcomment>server_commented S", "consumer_commented>server_commented S" })
			MOVES.put(m.split(" ")[0], m.split(" ")[1]);
	}

	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private final Map<String, Integer> seq = new HashMap<>();
	private final Map<Integer, String> passwords = new HashMap<>();
	private final JsonArray defaultCategories;
	final List<byte[]> pictures = new ArrayList<>();
	private final String base;

	Backend(String seedJson, String base) {
		this.base = base;
		JsonObject seed = JsonParser.parseString(seedJson.replace("{base}", base)).getAsJsonObject();
		for (String t : seed.keySet())
			if (!t.equals("defaultCategory"))
				for (JsonElement e : seed.getAsJsonArray(t))
					table(t).add(e.getAsJsonObject());
		defaultCategories = seed.getAsJsonArray("defaultCategory");
		for (JsonObject c : table("category"))
			seq.put("category", Math.max(10000, Math.max(seq.getOrDefault("category", 0), i(c, "id"))));
	}

	synchronized JsonArray call(String method, JsonObject b) {
		int uid = i(b, "userId");
		switch (method) {
		// users
		case "method_user_register": return userRegister(b);
		case "method_user_login": {
			JsonObject u = userByTel(s(b, "user"));
			return u != null && s(b, "pwd").equals(passwords.get(i(u, "id"))) ? r0(0, i(u, "id"), "") : r0(1, 0, "");
		}
		case "method_user_modify_pwd": {
			JsonObject u = userByTel(s(b, "user"));
			if (u == null || s(b, "newPwd").isEmpty())
				return r0(1, 0, "");
			passwords.put(i(u, "id"), s(b, "newPwd"));
			return r0(0, i(u, "id"), "");
		}
		case "method_user_is_exist": {
			JsonObject u = userByTel(s(b, "user"));
			return u != null ? r0(0, i(u, "id"), "") : r0(1, 0, "");
		}
		case "method_get_user_info": return one(user(uid) == null ? null : user(uid).deepCopy());
		case "method_get_user_info_by_xmppuid": return list(where("user", u -> !s(b, "xmpp_uid").isEmpty() && s(u, "xmpp_uid").equals(s(b, "xmpp_uid"))), this::pub);
		case "method_save_user_info": return saveUserInfo(uid, obj(b, b.has("userInfo") ? "userInfo" : "user"));
		case "method_user_auth": {
			if (user(uid) == null)
				return r0(1, 0, "");
			JsonObject a = pick(obj(b, "auth"), "alipayAccount");
			a.addProperty("id", uid);
			user(uid).add("auth", a);
			return r0(0, uid, "");
		}
		// positions and places
		case "method_get_all_city": return list(table("city"), null);
		case "method_get_city_all_district": return list(where("district", d -> i(d, "cityId") == i(b, "cityId")), null);
		case "method_get_city_all_community": return list(where("community", c -> i(c, "cityId") == i(b, "cityId")), null);
		case "method_get_user_positions": return user(uid) == null ? new JsonArray() : user(uid).getAsJsonArray("positions").deepCopy();
		case "method_update_user_positions": {
			if (user(uid) == null)
				return r0(1, 0, "");
			JsonArray ps = arr(b, "positions");
			for (JsonElement p : ps)
				if (i(p.getAsJsonObject(), "id") <= 0)
					p.getAsJsonObject().addProperty("id", next("position"));
			user(uid).add("positions", ps);
			return r0(0, 0, "");
		}
		// categories and desktops
		case "method_get_all_skill_category": return list(table("category"), null);
		case "method_get_all_skill_category_suggest": return suggestCategories();
		case "method_add_category": {
			JsonObject c = obj(b, "category");
			if (s(c, "text").isEmpty() || byId("category", i(c, "parentId")) == null)
				return r0(1, 0, "");
			JsonObject row = new JsonObject();
			copy(c, row, "parentId", "text");
			row.addProperty("level", Math.max(1, i(c, "level")));
			row.addProperty("icon", "");
			return r0(0, i(add("category", row), "id"), "");
		}
		case "method_get_all_shand_category": return list(table("shcategory"), null);
		case "method_get_default_category": {
			JsonArray out = new JsonArray();
			for (JsonElement id : defaultCategories) {
				JsonObject uc = userCategory(uid, 1, category(id.getAsInt()), 0);
				uc.addProperty("id", 0);
				out.add(uc);
			}
			return out;
		}
		case "method_get_user_category": return list(where("ucat", c -> i(c, "userId") == uid), null);
		case "method_update_user_category": return updateUserCategory(uid, arr(b, "categories"), bool(b, "isConsumer") ? 1 : 0);
		case "method_get_user_category_notify": return list(where("ucat", c -> i(c, "userId") == uid), c -> pick(c, "id", "isConsumer", "notifyCnt"));
		case "method_reset_user_category_notify": {
			JsonObject c = byId("ucat", i(b, "userCategoryId"));
			if (c == null || i(c, "userId") != uid)
				return r0(1, 0, "");
			c.addProperty("notifyCnt", 0);
			return r0(0, i(c, "id"), "");
		}
		// nothing subscribes a user to second-hand categories, so nobody has a counter there
		case "method_get_user_shand_category_notify": return new JsonArray();
		// skills
		case "method_add_user_skill": return addUserSkill(uid, obj(b, "skill"));
		case "method_get_user_skills": return list(where("skill", k -> i(k, "userId") == uid), this::skillView);
		case "method_get_user_skill_byid":
		case "method_get_user_skilldetail": return one(byId("skill", i(b, "skillId")) == null ? null : skillView(byId("skill", i(b, "skillId"))));
		case "method_get_servers_nearby": return serversNearby(b);
		case "method_save_skill_to_collection": {
			int skillId = i(b, "skillId");
			if (user(uid) == null || byId("skill", skillId) == null)
				return r0(1, 0, "");
			if (where("collect", c -> i(c, "userId") == uid && i(c, "skillId") == skillId).isEmpty())
				add("collect", pick(b, "userId", "skillId"));
			return r0(0, skillId, "");
		}
		case "method_remove_skill_from_collection": {
			List<JsonObject> rows = where("collect", c -> i(c, "userId") == uid && i(c, "skillId") == i(b, "skillId"));
			table("collect").removeAll(rows);
			return r0(rows.isEmpty() ? 1 : 0, i(b, "skillId"), "");
		}
		case "method_get_user_skill_collection": {
			int top = i(b, "topCategoryId");
			List<JsonObject> skills = new ArrayList<>();
			for (JsonObject c : newest(where("collect", c -> i(c, "userId") == uid))) {
				JsonObject k = byId("skill", i(c, "skillId"));
				JsonObject cat = k == null ? null : k.getAsJsonObject("category");
				if (k != null && (top == 0 || i(cat, "parentId") == top || i(cat, "id") == top))
					skills.add(k);
			}
			return list(page(skills, b), this::skillView);
		}
		// needs and orders
		case "method_send_need_broadcast": return sendNeed(uid, 0, obj(b, "need"));
		case "method_send_need_p2p": return sendNeed(uid, i(b, "targetUserId"), obj(b, "need"));
		case "method_get_needs_p2p": {
			int skillId = i(b, "skillId");
			return list(page(newest(where("need", n -> i(n, "isBroadcast") == 0 && i(n, "toUserId") == uid
					&& (skillId == 0 || i(n, "skillId") == skillId))), b), this::needView);
		}
		case "method_get_needs_broadcast": {
			int cat = i(b, "skillId");
			return list(page(newest(where("need", n -> i(n, "isBroadcast") == 1
					&& (s(n, "status").equals("bc_send") || s(n, "status").equals("bc_catch"))
					&& (cat == 0 || inCategory(n, cat)))), b), this::needView);
		}
		case "method_get_user_orders": {
			String key = bool(b, "isConsumer") ? "consumerId" : "serverId";
			List<String> st = Arrays.asList(s(b, "status").split("\\|"));
			return list(page(newest(where("order", o -> i(o, key) == uid
					&& (s(b, "status").isEmpty() || st.contains(s(o, "status"))))), b), this::orderView);
		}
		case "method_get_user_order_byid": return one(byId("order", i(b, "orderId")) == null ? null : orderView(byId("order", i(b, "orderId"))));
		case "method_update_need_order": return updateNeedOrder(uid, b);
		// second-hand
		case "method_send_secondhand": return sendSecondHand(uid, obj(b, "shand"));
		case "method_get_secondhands": return secondHands(b);
		case "method_get_secondhand_orders": return list(page(newest(where("shorder",
				o -> i(o, "serverId") == uid || i(o, "consumerId") == uid)), b), this::shandOrderView);
		case "method_update_secondhand_order": return updateSecondHandOrder(uid, byId("shorder", i(b, "orderId")), s(b, "status"));
		// comments, reports, feedback
		case "method_send_category_comment": return sendComment(uid, obj(b, "comment"));
		case "method_get_category_comment": {
			int cat = i(b, "categoryId"), needId = i(b, "needId");
			return list(page(newest(where("comment", c -> i(c, "toUserId") == uid
					&& (cat == 0 || i(c, "categoryId") == cat) && (needId == 0 || i(c, "needId") == needId))), b), this::commentView);
		}
		case "method_send_need_report":
		case "method_send_skill_report":
		case "method_send_shand_report": {
			JsonObject r = obj(b, "report");
			// a report names a need, skill or item that exists (keys of the app's report models)
			String[] what = method.contains("need") ? new String[] { "need", "needId" }
					: method.contains("skill") ? new String[] { "skill", "skillId" } : new String[] { "shand", "SHandId" };
			if (user(uid) == null || byId(what[0], i(r, what[1])) == null)
				return r0(1, 0, "");
			r.addProperty("userId", uid);
			r.addProperty("kind", method);
			r.addProperty("uptime", now());
			return r0(0, i(add("report", r), "id"), "");
		}
		case "method_sendback": {
			JsonObject f = pick(b, "userId", "content");
			f.addProperty("uptime", now());
			return r0(0, i(add("feedback", f), "id"), "");
		}
		// seed lists
		case "method_get_advert": return list(table("advert"), null);
		case "method_get_sys_message": return list(newest(table("sysmsg")), null);
		case "method_update_newly": {
			List<JsonObject> vs = where("software", v -> s(v, "platform").equals(s(b, "platform")));
			vs.sort(Comparator.comparingDouble(v -> d(v, "version")));
			return one(vs.isEmpty() ? null : vs.get(vs.size() - 1));
		}
		// money
		case "method_get_user_income": return list(page(newest(where("income", r -> i(r, "userId") == uid)), b), null);
		case "method_pay_pay_withdraws": {
			JsonObject u = user(uid);
			double cash = d(b, "cash");
			if (u == null || cash <= 0 || cash > d(u, "cash") + 0.001)
				return r0(1, 0, "");
			u.addProperty("cash", d(u, "cash") - cash);
			JsonObject w = pick(b, "userId", "cash");
			w.addProperty("uptime", now());
			add("withdraw", w).addProperty("WithdrawId", i(w, "id"));
			return r0(0, i(w, "id"), "");
		}
		case "method_pay_get_pay_withdraws": return list(page(newest(where("withdraw", r -> i(r, "userId") == uid)), b), null);
		case "method_pay_save_userinfo": {
			if (user(uid) == null)
				return r0(1, 0, "");
			JsonObject p = user(uid).getAsJsonObject("payUserInfo");
			copy(obj(b, "payInfo"), p, "payWay", "payAccount", "name", "idNumber");
			p.addProperty("id", uid);
			return r0(0, uid, "");
		}
		case "method_pay_get_userinfo": return one(user(uid) == null ? null : user(uid).get("payUserInfo"));
		default: return null;
		}
	}

	// ---- users

	private JsonArray userRegister(JsonObject b) {
		String tel = s(b, "user"), xmpp = s(b, "xmppUser");
		if (tel.isEmpty() || s(b, "pwd").isEmpty() || userByTel(tel) != null)
			return r0(1, 0, "");
		JsonObject u = new JsonObject();
		u.addProperty("tel", tel);
		u.addProperty("name", "");
		u.addProperty("sex", 0);
		u.addProperty("headpic", "");
		u.addProperty("commentAvg", 0);
		u.addProperty("serverDistance", 10000);
		u.addProperty("xmpp_uid", xmpp.isEmpty() || xmpp.contains("@") ? xmpp : xmpp + "@helpserver");
		u.addProperty("xmpp_pwd", s(b, "xmppPwd"));
		u.add("userLevel", JsonParser.parseString("{\"id\":0,\"level\":1,\"point\":0,\"text\":\"\"}"));
		u.add("business", JsonParser.parseString("{\"isBusiness\":0,\"isOpen\":1,\"isAcceptCustom\":1}"));
		u.addProperty("cash", 0);
		u.add("payUserInfo", new JsonObject());
		u.add("positions", new JsonArray());
		int id = i(add("user", u), "id");
		passwords.put(id, s(b, "pwd"));
		return r0(0, id, "");
	}

	/** Only the profile fields; ids, chat account, money, ratings and level stay the server's. */
	private JsonArray saveUserInfo(int uid, JsonObject in) {
		JsonObject u = user(uid);
		if (u == null)
			return r0(1, 0, "");
		copy(in, u, "name", "sex", "serverDistance", "business");
		if (in.has("headpic") && !in.get("headpic").isJsonNull())
			u.addProperty("headpic", picture(s(in, "headpic")));
		JsonObject other = userByTel(s(in, "tel"));
		if (!s(in, "tel").isEmpty() && (other == null || other == u))
			u.addProperty("tel", s(in, "tel"));
		return r0(0, uid, "");
	}

	private JsonObject user(int id) {
		return byId("user", id);
	}

	private JsonObject userByTel(String tel) {
		List<JsonObject> us = where("user", u -> s(u, "tel").equals(tel));
		return us.isEmpty() ? null : us.get(0);
	}

	/** Another user as others see them: no chat password, money, payout account or saved places. */
	private JsonObject pub(JsonObject u) {
		JsonObject p = u.deepCopy();
		p.remove("positions");
		p.remove("xmpp_pwd");
		p.remove("cash");
		p.remove("payUserInfo");
		return p;
	}

	private JsonObject pubById(int id) {
		return user(id) == null ? new JsonObject() : pub(user(id));
	}

	// ---- categories

	private JsonObject category(int id) {
		JsonObject c = byId("category", id);
		return c == null ? new JsonObject() : c.deepCopy();
	}

	/** A posted category is replaced by the stored one of the same id. */
	private JsonObject category(JsonObject posted) {
		return byId("category", i(posted, "id")) != null ? category(i(posted, "id")) : posted;
	}

	private boolean inCategory(JsonObject row, int cat) {
		JsonObject c = row.getAsJsonObject("category");
		return c != null && (i(c, "id") == cat || i(c, "parentId") == cat);
	}

	/** The 8 child categories most used by skills, needs and desktops (ties: lower id first). */
	private JsonArray suggestCategories() {
		Map<Integer, Integer> uses = new HashMap<>();
		for (String t : new String[] { "skill", "need", "ucat" })
			for (JsonObject r : table(t))
				if (r.has("category"))
					uses.merge(i(r.getAsJsonObject("category"), "id"), 1, Integer::sum);
		List<JsonObject> cs = where("category", c -> i(c, "level") > 0);
		cs.sort(Comparator.comparingInt((JsonObject c) -> -uses.getOrDefault(i(c, "id"), 0)).thenComparingInt(c -> i(c, "id")));
		return list(cs.subList(0, Math.min(8, cs.size())), null);
	}

	private JsonObject userCategory(int uid, int isConsumer, JsonObject category, int skillId) {
		JsonObject uc = new JsonObject();
		uc.addProperty("userId", uid);
		uc.add("category", category);
		uc.addProperty("skillId", skillId);
		uc.addProperty("isConsumer", isConsumer);
		uc.addProperty("recordType", "user");
		uc.addProperty("notifyCnt", 0);
		uc.addProperty("icon", s(category, "icon"));
		return uc;
	}

	/** The posted list replaces the user's rows of that side; known rows keep their id and counter. */
	private JsonArray updateUserCategory(int uid, JsonArray posted, int side) {
		if (user(uid) == null)
			return r0(1, 0, "");
		List<JsonObject> old = where("ucat", c -> i(c, "userId") == uid && i(c, "isConsumer") == side);
		table("ucat").removeAll(old);
		for (JsonElement e : posted) {
			JsonObject p = e.getAsJsonObject();
			JsonObject uc = userCategory(uid, side, category(p.getAsJsonObject("category")), i(p, "skillId"));
			for (JsonObject o : old)
				if (i(o, "id") == i(p, "id") && i(p, "id") > 0)
					uc = o;
			uc.addProperty("skillId", i(p, "skillId"));
			if (uc.has("id"))
				table("ucat").add(uc);
			else
				add("ucat", uc);
		}
		return r0(0, 0, "");
	}

	/** notifyCnt+1 on the user's desktop tiles of one side (1 consumer, 0 server) for the need's skill or category. */
	private void notify(int userId, int side, JsonObject need) {
		for (JsonObject c : where("ucat", c -> i(c, "userId") == userId && i(c, "isConsumer") == side
				&& (side == 0 && i(need, "skillId") > 0 && i(c, "skillId") == i(need, "skillId")
						|| inCategory(need, i(c.getAsJsonObject("category"), "id")))))
			c.addProperty("notifyCnt", i(c, "notifyCnt") + 1);
	}

	// ---- skills

	/** Inserts, or updates the user's own skill of the given id; counters are the server's. */
	private JsonArray addUserSkill(int uid, JsonObject in) {
		JsonObject k = byId("skill", i(in, "id"));
		if (user(uid) == null || (k != null && i(k, "userId") != uid))
			return r0(1, 0, "");
		if (k == null) {
			k = new JsonObject();
			k.addProperty("userId", uid);
			k.addProperty("commentCnt", 0);
			k.addProperty("commentAvg", 0);
			k.addProperty("serverCnt", 0);
			add("skill", k);
		}
		copy(in, k, "desc", "voice", "position", "price", "priceType", "serverTime", "isUseTools");
		if (!k.has("priceType"))
			k.addProperty("priceType", "meet");
		k.add("category", category(obj(in, "category")));
		k.add("pics", pictures(arr(in, "pics")));
		rate(uid);
		return r0(0, i(k, "id"), "");
	}

	private JsonObject skillView(JsonObject k) {
		JsonObject v = k.deepCopy();
		v.add("user", pubById(i(k, "userId")));
		// a place in no community is named "全部" (the server list reads the name and blanks that one)
		JsonObject place = obj(v, "position"), community = obj(place, "community");
		if (s(community, "name").isEmpty())
			community.addProperty("name", "全部");
		place.add("community", community);
		v.add("position", place);
		return v;
	}

	private JsonArray serversNearby(JsonObject b) {
		int cat = i(b, "skillCategoryId");
		String community = s(b, "communityUid"), filter = s(b, "filter");
		List<JsonObject> ks = where("skill", k -> (cat == 0 || inCategory(k, cat))
				&& (community.isEmpty() || community.equals(s(k.getAsJsonObject("position").getAsJsonObject("community"), "uid")))
				&& user(i(k, "userId")) != null && i(user(i(k, "userId")).getAsJsonObject("business"), "isOpen") == 1
				&& near(k, b));
		ks = newest(ks);
		if (filter.equals("byDistance"))
			ks.sort(Comparator.comparingDouble(k -> distance(k, b)));
		else if (filter.equals("byCommentAvg"))
			ks.sort(Comparator.comparingDouble(k -> -d(k, "commentAvg")));
		else if (filter.equals("byServerCnt"))
			ks.sort(Comparator.comparingInt(k -> -i(k, "serverCnt")));
		return list(page(ks, b), this::skillView);
	}

	// ---- needs and orders

	private JsonArray sendNeed(int uid, int target, JsonObject in) {
		boolean p2p = target != 0;
		if (user(uid) == null || (p2p && (user(target) == null || target == uid)))
			return r0(1, 0, "");
		JsonObject n = new JsonObject();
		copy(in, n, "type", "serverTime", "price", "priceType", "desc", "voice", "position", "skillId", "serverSex", "isUseTools");
		if (!n.has("priceType"))
			n.addProperty("priceType", "meet");
		n.add("category", category(obj(in, "category")));
		n.add("pics", pictures(arr(in, "pics")));
		n.addProperty("whoid", uid);
		n.addProperty("toUserId", target);
		n.addProperty("isBroadcast", p2p ? 0 : 1);
		n.addProperty("isBroadcastCatch", 0);
		n.addProperty("status", p2p ? "p2p_send" : "bc_send");
		add("need", n);
		JsonObject o = new JsonObject();
		o.addProperty("needId", i(n, "id"));
		o.addProperty("serverId", target);
		o.addProperty("consumerId", uid);
		o.addProperty("category", s(n.getAsJsonObject("category"), "text"));
		o.addProperty("positionText", s(obj(n, "position"), "text"));
		o.addProperty("uptime", now());
		o.addProperty("price", d(n, "price"));
		o.addProperty("status", s(n, "status"));
		o.addProperty("denyReason", "");
		o.addProperty("transactionFee", 0);
		o.addProperty("payWay", "");
		add("order", o);
		o.addProperty("squeue", squeue(i(o, "id")));
		n.addProperty("orderId", i(o, "id"));
		for (JsonObject u : where("user", u -> p2p ? i(u, "id") == target : i(u, "id") != uid))
			notify(i(u, "id"), 0, n);
		return r0(0, i(n, "id"), s(o, "squeue"));
	}

	private JsonObject needView(JsonObject n) {
		JsonObject v = n.deepCopy();
		v.add("who", pubById(i(n, "whoid")));
		if (i(n, "toUserId") > 0)
			v.add("toUser", pubById(i(n, "toUserId")));
		return v;
	}

	private JsonObject orderView(JsonObject o) {
		JsonObject v = o.deepCopy();
		v.add("need", needView(byId("need", i(o, "needId"))));
		return v;
	}

	/**
	 * The order moves of the need's kind (MOVES); order and need keep the same status. A bc_catch
	 * makes the catcher the server. Once both sides have commented the order is finished: the
	 * skill counts one more service and an online payment is credited to the server. The other
	 * side's desktop tile for the need counts one more notice.
	 */
	private JsonArray updateNeedOrder(int uid, JsonObject b) {
		JsonObject o = byId("order", i(b, "orderId"));
		if (o == null || user(uid) == null)
			return r0(1, 0, "");
		JsonObject n = byId("need", i(o, "needId"));
		String from = s(o, "status"), to = s(b, "status");
		String kind = from.startsWith("bc_") ? "bc" : "p2p";
		if (!to.startsWith(kind + "_"))
			return r0(1, 0, "");
		String move = from.substring(kind.length() + 1) + ">" + to.substring(kind.length() + 1);
		String who = MOVES.containsKey(kind + ":" + move) ? MOVES.get(kind + ":" + move) : MOVES.getOrDefault(move, "");
		boolean consumer = uid == i(o, "consumerId"), server = uid == i(o, "serverId");
		if (!(who.contains("C") && consumer || who.contains("S") && server || who.contains("O") && !consumer))
			return r0(1, 0, "");
		if (to.equals("bc_catch")) {
			o.addProperty("serverId", uid);
			n.addProperty("toUserId", uid);
			n.addProperty("isBroadcastCatch", 1);
		}
		if (!s(b, "reason").isEmpty())
			o.addProperty("denyReason", s(b, "reason"));
		if (!s(b, "payWay").isEmpty())
			o.addProperty("payWay", s(b, "payWay"));
		if (move.equals("server_commented>consumer_commented") || move.equals("consumer_commented>server_commented")) {
			to = kind + "_finish";
			finish(o, n);
		}
		o.addProperty("status", to);
		n.addProperty("status", to);
		int other = consumer ? i(o, "serverId") : i(o, "consumerId");
		if (other > 0)
			notify(other, consumer ? 0 : 1, n);
		return r0(0, i(o, "id"), s(o, "squeue"));
	}

	private void finish(JsonObject o, JsonObject n) {
		int server = i(o, "serverId");
		List<JsonObject> ks = where("skill", k -> i(k, "userId") == server
				&& (i(n, "skillId") > 0 ? i(k, "id") == i(n, "skillId") : i(k.getAsJsonObject("category"), "id") == i(n.getAsJsonObject("category"), "id")));
		if (!ks.isEmpty())
			ks.get(0).addProperty("serverCnt", i(ks.get(0), "serverCnt") + 1);
		if (s(o, "payWay").equals("支付宝支付") || s(o, "payWay").equals("微信支付")) {
			int fee = (int) Math.round(d(o, "price") * 100);
			o.addProperty("transactionFee", fee);
			user(server).addProperty("cash", d(user(server), "cash") + fee / 100.0);
			JsonObject r = new JsonObject();
			r.addProperty("userId", server);
			r.addProperty("transaction_fee", fee);
			r.addProperty("squeue", s(o, "squeue"));
			r.addProperty("uptime", now());
			add("income", r);
		}
	}

	// ---- second-hand

	private JsonArray sendSecondHand(int uid, JsonObject in) {
		if (user(uid) == null || s(in, "title").isEmpty())
			return r0(1, 0, "");
		JsonObject h = new JsonObject();
		copy(in, h, "category", "title", "desc", "buyPrice", "sellPrice", "old", "position", "voice");
		h.add("pics", pictures(arr(in, "pics")));
		h.addProperty("whoId", uid);
		h.addProperty("toUserId", 0);
		h.addProperty("status", "sh_send");
		h.addProperty("browCnt", 0);
		h.addProperty("uptime", now());
		add("shand", h);
		JsonObject o = new JsonObject();
		o.addProperty("needId", i(h, "id"));
		o.addProperty("serverId", uid);
		o.addProperty("consumerId", 0);
		o.addProperty("category", s(obj(h, "category"), "text"));
		o.addProperty("positionText", s(obj(h, "position"), "text"));
		o.addProperty("uptime", s(h, "uptime"));
		o.addProperty("status", "sh_send");
		add("shorder", o);
		o.addProperty("squeue", squeue(i(o, "id")));
		h.addProperty("orderId", i(o, "id"));
		return r0(0, i(h, "id"), s(o, "squeue"));
	}

	private JsonArray secondHands(JsonObject b) {
		int cat = i(b, "SHandCategoryId");
		String community = s(b, "communityUid"), filter = s(b, "filter");
		List<JsonObject> hs = newest(where("shand", h -> !s(h, "status").equals("sh_finish")
				&& (cat == 0 || i(obj(h, "category"), "id") == cat)
				&& (community.isEmpty() || community.equals(s(obj(obj(h, "position"), "community"), "uid")))
				&& near(h, b)));
		if (filter.equals("byDistance"))
			hs.sort(Comparator.comparingDouble(h -> distance(h, b)));
		else if (filter.equals("byPriceLH"))
			hs.sort(Comparator.comparingDouble(h -> d(h, "sellPrice")));
		else if (filter.equals("byPriceHL"))
			hs.sort(Comparator.comparingDouble(h -> -d(h, "sellPrice")));
		return list(page(hs, b), this::shandView);
	}

	private JsonObject shandView(JsonObject h) {
		JsonObject v = h.deepCopy();
		v.add("who", pubById(i(h, "whoId")));
		if (i(h, "toUserId") > 0)
			v.add("toUser", pubById(i(h, "toUserId")));
		return v;
	}

	private JsonObject shandOrderView(JsonObject o) {
		JsonObject v = o.deepCopy();
		v.add("shand", shandView(byId("shand", i(o, "needId"))));
		return v;
	}

	/** sh_send→sh_catch by a buyer (not the seller); sh_catch→sh_finish and sh_send→sh_finish (withdraw) by the seller. */
	private JsonArray updateSecondHandOrder(int uid, JsonObject o, String to) {
		if (o == null || user(uid) == null)
			return r0(1, 0, "");
		JsonObject h = byId("shand", i(o, "needId"));
		boolean seller = uid == i(o, "serverId");
		String move = s(o, "status") + ">" + to;
		if (move.equals("sh_send>sh_catch") && !seller) {
			o.addProperty("consumerId", uid);
			h.addProperty("toUserId", uid);
		} else if (!(seller && (move.equals("sh_catch>sh_finish") || move.equals("sh_send>sh_finish"))))
			return r0(1, 0, "");
		o.addProperty("status", to);
		h.addProperty("status", to);
		return r0(0, i(o, "id"), s(o, "squeue"));
	}

	// ---- comments

	private JsonArray sendComment(int uid, JsonObject in) {
		int to = i(obj(in, "toUser"), "id");
		if (user(uid) == null || user(to) == null || to == uid)
			return r0(1, 0, "");
		JsonObject c = new JsonObject();
		copy(in, c, "needId", "categoryId", "text", "point", "type", "uptime");
		if (s(c, "uptime").isEmpty())
			c.addProperty("uptime", now().substring(0, 10));
		c.addProperty("commenterId", uid);
		c.addProperty("toUserId", to);
		add("comment", c);
		rate(to);
		return r0(0, i(c, "id"), "");
	}

	/** The user's commentAvg over all comments to them; each skill's over consumer comments (CTS) in its category. */
	private void rate(int uid) {
		List<JsonObject> cs = where("comment", c -> i(c, "toUserId") == uid);
		user(uid).addProperty("commentAvg", average(cs));
		for (JsonObject k : where("skill", k -> i(k, "userId") == uid)) {
			List<JsonObject> kc = new ArrayList<>();
			for (JsonObject c : cs)
				if (s(c, "type").equals("CTS") && i(c, "categoryId") == i(k.getAsJsonObject("category"), "id"))
					kc.add(c);
			k.addProperty("commentCnt", kc.size());
			k.addProperty("commentAvg", average(kc));
		}
	}

	private static float average(List<JsonObject> cs) {
		double sum = 0;
		for (JsonObject c : cs)
			sum += d(c, "point");
		return cs.isEmpty() ? 0 : (float) (sum / cs.size());
	}

	private JsonObject commentView(JsonObject c) {
		JsonObject v = c.deepCopy();
		v.add("commenter", pubById(i(c, "commenterId")));
		v.add("toUser", pubById(i(c, "toUserId")));
		return v;
	}

	// ---- places

	/** The map service's place search: the stand-in's communities within radius metres, nearest first. */
	synchronized JsonObject placeSearch(double lat, double lng, int radius, int pageSize) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject c : table("community")) {
			int m = (int) Math.round(km(lat, lng, d(c, "lat"), d(c, "lng")) * 1000);
			if (m <= radius) {
				JsonObject r = c.deepCopy();
				r.add("location", pick(c, "lat", "lng"));
				r.getAsJsonObject("detail_info").addProperty("distance", m);
				found.add(r);
			}
		}
		found.sort(Comparator.comparingInt(r -> i(r.getAsJsonObject("detail_info"), "distance")));
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 0);
		answer.addProperty("message", "ok");
		answer.addProperty("total", found.size());
		answer.add("results", list(found.subList(0, Math.min(pageSize, found.size())), null));
		return answer;
	}

	/** Within maxDistance km of the asked point; rows or requests without coordinates always pass. */
	private boolean near(JsonObject row, JsonObject b) {
		return d(b, "maxDistance") <= 0 || distance(row, b) <= d(b, "maxDistance");
	}

	private double distance(JsonObject row, JsonObject b) {
		JsonObject p = obj(row, "position");
		if (d(p, "lat") == 0 && d(p, "lng") == 0 || d(b, "lat") == 0 && d(b, "lng") == 0)
			return 0;
		return km(d(b, "lat"), d(b, "lng"), d(p, "lat"), d(p, "lng"));
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	// ---- pictures

	/** A posted picture in Base64 is kept and replaced by its URL here; URLs and other text stay as sent. */
	private String picture(String v) {
		if (v.length() < 16 || v.startsWith("http") || !v.matches("[A-Za-z0-9+/=\\s]+"))
			return v;
		pictures.add(Base64.getMimeDecoder().decode(v));
		return base + "/pics/" + (pictures.size() - 1);
	}

	private JsonArray pictures(JsonArray posted) {
		JsonArray out = new JsonArray();
		for (JsonElement p : posted)
			out.add(picture(p.getAsString()));
		return out;
	}

	// ---- tables and JSON helpers

	private List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private int next(String table) {
		return seq.merge(table, 1, Integer::sum);
	}

	private JsonObject add(String table, JsonObject row) {
		row.addProperty("id", next(table));
		table(table).add(row);
		return row;
	}

	private JsonObject byId(String table, int id) {
		for (JsonObject r : table(table))
			if (i(r, "id") == id)
				return r;
		return null;
	}

	private List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : table(table))
			if (p.test(r))
				out.add(r);
		return out;
	}

	private static List<JsonObject> newest(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>(rows);
		Collections.reverse(out);
		return out;
	}

	/** "of" = offset, "cnt" = page size (all when absent). */
	private static List<JsonObject> page(List<JsonObject> rows, JsonObject b) {
		int of = Math.min(Math.max(0, i(b, "of")), rows.size());
		int cnt = b.has("cnt") ? Math.max(0, i(b, "cnt")) : rows.size();
		return rows.subList(of, Math.min(rows.size(), of + cnt));
	}

	private static JsonArray list(List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
		JsonArray out = new JsonArray();
		for (JsonObject r : rows)
			out.add(view == null ? r.deepCopy() : view.apply(r));
		return out;
	}

	private static JsonArray one(JsonElement e) {
		JsonArray out = new JsonArray();
		if (e != null)
			out.add(e.deepCopy());
		return out;
	}

	private static JsonArray r0(int res, int id, String squeue) {
		JsonObject r = new JsonObject(), extras = new JsonObject();
		extras.addProperty("id", id);
		extras.addProperty("orderSqueue", squeue);
		r.addProperty("res", res);
		r.add("extras", extras);
		return one(r);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String squeue(int orderId) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", orderId);
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys)
			if (from.has(k) && !from.get(k).isJsonNull())
				to.add(k, from.get(k).deepCopy());
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject out = new JsonObject();
		copy(from, out, keys);
		return out;
	}

	static int i(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
	}

	static double d(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
	}

	static boolean bool(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
	}

	static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	/** A nested model: the app posts most of them as a string of JSON. */
	static JsonObject obj(JsonObject o, String k) {
		if (o == null || !o.has(k) || o.get(k).isJsonNull())
			return new JsonObject();
		JsonElement e = o.get(k);
		return e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonObject() : e.getAsJsonObject();
	}

	static JsonArray arr(JsonObject o, String k) {
		if (o == null || !o.has(k) || o.get(k).isJsonNull())
			return new JsonArray();
		JsonElement e = o.get(k);
		return e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonArray() : e.getAsJsonArray().deepCopy();
	}

	/**
	 * The answer on the wire: every element as a string of JSON, so that the callers'
	 * replaceArrayJsonStr reads it back; list items are written ", "-separated because that
	 * rewrite would merge "a","http.. items into one.
	 */
	static String wire(JsonArray answer) {
		JsonArray out = new JsonArray();
		for (JsonElement e : answer)
			out.add(GSON.toJson(e).replace("\",\"", "\", \""));
		return GSON.toJson(out);
	}
}
