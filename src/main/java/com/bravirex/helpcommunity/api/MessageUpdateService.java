/*
 * Background service that keeps the shared GlobalValue state in step with the server. It loads
 * base data when it is created and again whenever an "action.notify.update_baseinfo" broadcast
 * arrives: second-hand categories, skill categories and the user's own categories. A worker thread
 * polls every 5 seconds. On each pass it restarts the position search while the city or position
 * is still unknown, and it requests the two unread-notification lists. Every response comes back
 * through onSuccess, which picks its handler by method name, fills GlobalValue lists and
 * broadcasts so screens can refresh. onDestroy ends the loop, stops the position search and
 * unregisters the receiver.
 */
package com.bravirex.helpcommunity.api;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.user.model.UserSHandCategory;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageUpdateService extends Service implements
		ApiClent.ClientCallback {
	private String LOG_TAG = "MessageUpdateService";
	/**
	 * Set only in onDestroy; the polling loop checks it once per pass, so the thread ends after
	 * its current sleep.
	 */
	boolean threadDisable;
	private GlobalValue gc;
	/**
	 * Latest per-category unread counts from the server; replaced on every notify response and
	 * then merged into the user's category lists in gc.
	 */
	private List<UserCategory> categoryNotify = new ArrayList<UserCategory>();
	/**
	 * Latest second-hand notify entries; replaced on every response and copied as a whole into
	 * gc.shNotify.
	 */
	private List<UserSHandCategory> shCategoryNotify = new ArrayList<UserSHandCategory>();
	/**
	 * Location lookup started in onCreate, restarted by the polling loop while ids are unresolved,
	 * and stopped in onDestroy.
	 */
	private PositionFound pf;

	/**
	 * Lets other components ask for a reload of the base data by broadcasting this action;
	 * registered at the end of onCreate.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.notify.update_baseinfo".equals(action)) {
				loadBaseInfoFromServer();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gc = GlobalValue.getInstance();
		pf = new PositionFound(getApplicationContext());
		// Initial load runs before polling starts; its responses arrive later in onSuccess.
		loadBaseInfoFromServer();
		pf.startFound();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps first, so the first poll happens about 5 seconds after
				// creation.
				while (!threadDisable) {
					// An exception anywhere in a pass skips the rest of that pass, but the loop
					// keeps running.
					try {
						Thread.sleep(1000 * 5);
						// A zero id means it has not been resolved yet, so the position search is
						// repeated until both ids are set.
						if (gc.positionId == 0 || gc.cityId == 0) {
							pf.startFound();
						}
						JSONObject jo = PostParams.getUserCategoryNotifyPosts(gc.userId);
						ApiClent.getUserCategoryNotify(jo,
								MessageUpdateService.this);
						jo = PostParams.getUserSHandCategoryNotifyPosts(gc.userId);
						ApiClent.getUserSHandCategoryNotify(jo,
								MessageUpdateService.this);
						Log.v(LOG_TAG, "MessageUpdateService run!");
					} catch (Exception e) {
					}
				}
			}
		}).start();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.notify.update_baseinfo");
		registerReceiver(receiver, filter);
	}

	/**
	 * Copies the given bundle's extras into an intent carrying the action and sends it to
	 * registered receivers.
	 */
	private void sendNotifyBroadcast(String actionFilter, Bundle params) {
		Intent intent = new Intent(actionFilter);
		intent.putExtras(params);
		sendBroadcast(intent);
	}

	/**
	 * For each notify entry, isConsumer 1 is matched by id against the consumer list and 0 against
	 * the server list; any other value is ignored. Counts are copied onto every matching category
	 * and summed. For example, matched entries with counts 2 and 3 send notifyCnt 5, while an
	 * entry with no matching id adds nothing.
	 */
	private void updateNotifyToUserCategory() {
		int msgCnt = 0;
		for (int i = 0; i < categoryNotify.size(); i++) {
			if(categoryNotify.get(i).isConsumer == 1) {
				for (int j = 0; j < gc.userConsumerCategories.size(); j++) {
					if (gc.userConsumerCategories.get(j).id == categoryNotify
							.get(i).id) {
						gc.userConsumerCategories.get(j).notifyCnt = categoryNotify
								.get(i).notifyCnt;
						msgCnt += categoryNotify.get(i).notifyCnt;
					}
				}
			} else if(categoryNotify.get(i).isConsumer == 0) {
				for (int j = 0; j < gc.userServerCategories.size(); j++) {
					if (gc.userServerCategories.get(j).id == categoryNotify
							.get(i).id) {
						gc.userServerCategories.get(j).notifyCnt = categoryNotify
								.get(i).notifyCnt;
						msgCnt += categoryNotify.get(i).notifyCnt;
					}
				}
			}
		}
		// No broadcast is sent when the total is zero, so listeners only hear about nonzero unread
		// counts.
		if (msgCnt > 0) {
			Bundle b = new Bundle();
			b.putInt("notifyCnt", msgCnt);
			sendNotifyBroadcast("action.notify.category", b);
		}
	}

	private void updateNotifyToUserSHandCategory() {
		int msgCnt = 0;
		// Unlike the category merge, no ids are matched here: gc.shNotify is rebuilt to mirror
		// shCategoryNotify.
		gc.shNotify.clear();
		for (int i = 0; i < shCategoryNotify.size(); i++) {
			gc.shNotify.add(shCategoryNotify.get(i));
			// get(i) lines up with the entry just added because the list was cleared before the
			// loop.
			msgCnt += gc.shNotify.get(i).notifyCnt;
		}
		if (msgCnt > 0) {
			Bundle b = new Bundle();
			b.putInt("notifyCnt", msgCnt);
			sendNotifyBroadcast("action.notify.shand_category", b);
		}
	}

	/**
	 * All three requests go out without waiting for each other; their responses are handled
	 * separately in onSuccess, in no fixed order.
	 */
	private void loadBaseInfoFromServer() {
		JSONObject dict = PostParams.getAllShandCategoryPosts();
		ApiClent.getAllShandCategory(dict, this);
		ApiClent.getAllSkillCategory(PostParams.getAllSkillCategoryPosts(), this);
		ApiClent.getUserCategory(
				PostParams.getUserCategoryPosts(gc.userId), this);
	}

	/**
	 * Builds a two-level tree in gc.categories. Each level-0 model becomes a map holding "parent"
	 * and a "childs" list. A second pass then attaches every entry with level > 0 whose parentId
	 * equals that parent's id. For example, id1 at level 0, id2 at level 1 under 1, and id3 at
	 * level 2 under 2 give one item with parent 1 and childs [2]. id3 is left out because its
	 * parent is not level 0.
	 */
	private void parseCategoriesList(
			List<SkillCategoryModel> categories) {
		List<Map<String, Object>> to = gc.categories;
		// The list held by gc is cleared in place rather than replaced, so code holding a
		// reference to it sees the new tree.
		to.clear();
		for (int i = 0; i < categories.size(); i++) {
			SkillCategoryModel sc = new SkillCategoryModel();
			sc.id = categories.get(i).id;
			sc.icon = categories.get(i).icon;
			sc.text = categories.get(i).text;
			sc.parentId = categories.get(i).parentId;
			sc.level = categories.get(i).level;
			if (sc.level == 0) {
				Map<String, Object> item = new HashMap<String, Object>();
				List<SkillCategoryModel> childs = new ArrayList<SkillCategoryModel>();
				item.put("parent", sc);
				item.put("childs", childs);
				to.add(item);
			}
		}
		// Scans the whole input once per parent, so the work is parents times categories.
		for (int i = 0; i < to.size(); i++) {
			Map<String, Object> item = to.get(i);
			SkillCategoryModel sc = (SkillCategoryModel)item.get("parent");
			List<SkillCategoryModel> childList = (List<SkillCategoryModel>)item.get("childs");
			for(int j = 0; j < categories.size(); j++) {
				SkillCategoryModel childCategory = new SkillCategoryModel();
				childCategory.id = categories.get(j).id;
				childCategory.icon = categories.get(j).icon;
				childCategory.text = categories.get(j).text;
				childCategory.parentId = categories.get(j).parentId;
				childCategory.level = categories.get(j).level;
				if(childCategory.parentId == sc.id && childCategory.level > 0) {
					childList.add(childCategory);
				}
			}
		}
	}

	/**
	 * Picks a handler by method name; within each list, an element that fails to parse is skipped
	 * on its own.
	 */
	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_GET_USER_CATEGORY_NOTIFY)) {
			categoryNotify.clear();
			for (int i = 0; i < data.length(); i++) {
				try {
					UserCategory uc = GsonObject.fromJsonStr(
							data.getString(i), UserCategory.class);
					categoryNotify.add(uc);
				} catch (Exception e) {
				}				
			}
			updateNotifyToUserCategory();
		} else if (method.equals(ApiConfig.METHOD_GET_USER_SHAND_CATEGORY_NOTIFY)) {
			shCategoryNotify.clear();
			for (int i = 0; i < data.length(); i++) {
				try {
					UserSHandCategory uc = GsonObject.fromJsonStr(
							data.getString(i), UserSHandCategory.class);
					shCategoryNotify.add(uc);
				} catch (Exception e) {
				}				
			}
			updateNotifyToUserSHandCategory();
		} else if (method.equals(ApiConfig.METHOD_GET_ALL_SKILL_CATEGORY)) {
			List<SkillCategoryModel> categories = new ArrayList<SkillCategoryModel>();
			for (int i = 0; i < data.length(); i++) {
				try {
					SkillCategoryModel sc = GsonObject.fromJsonStr(
							data.getString(i), SkillCategoryModel.class);
					categories.add(sc);
				} catch (Exception e) {
				}
			}
			parseCategoriesList(categories);
			// Sent only after the tree is complete, so receivers read a finished gc.categories.
			sendNotifyBroadcast("action.notify.update_all_skill_category", new Bundle());
		} else if (method.equals(ApiConfig.METHOD_GET_ALL_SHAND_CATEGORY)) {
			// Replaced in full on every response; no broadcast follows this one.
			gc.shandCategories.clear();
			for (int i = 0; i < data.length(); i++) {
				try {
					SHandCategoryModel sc = GsonObject.fromJsonStr(
							data.getString(i), SHandCategoryModel.class);
					gc.shandCategories.add(sc);
				} catch (Exception e) {
				}
			}
		} else if (method.equals(ApiConfig.METHOD_GET_USER_CATEGORY)) {
			// Both lists are rebuilt: isConsumer 1 goes to the consumer list and any other value
			// goes to the server list.
			gc.userConsumerCategories.clear();
			gc.userServerCategories.clear();
			for (int i = 0; i < data.length(); i++) {
				try {
					UserCategory uc = GsonObject.fromJsonStr(
							data.getString(i), UserCategory.class);
					if(uc.isConsumer == 1) {
						gc.userConsumerCategories.add(uc);
					} else {
						gc.userServerCategories.add(uc);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With no consumer categories, defaults are requested instead of broadcasting.
			// Otherwise an empty bundle is sent, so receivers get no notifyCnt extra.
			if (gc.userConsumerCategories.size() == 0) {
				JSONObject dict = PostParams.getDefaultCategoryPosts(gc.userId);
				ApiClent.getDefaultCategory(dict, this);
			} else {
				sendNotifyBroadcast("action.notify.category", new Bundle());
			}
		} else if (method.equals(ApiConfig.METHOD_GET_DEFAULT_CATEGORY)) {
			// Appends only consumer defaults, onto lists already cleared by the user-category
			// response.
			for (int i = 0; i < data.length(); i++) {
				try {
					UserCategory uc = GsonObject.fromJsonStr(
							data.getString(i), UserCategory.class);
					if(uc.isConsumer == 1)
						gc.userConsumerCategories.add(uc);
				} catch (Exception e) {
				}
			}
			sendNotifyBroadcast("BROADCAST_ACTION_DEFAULT_CATEGORY_NOTIFY", new Bundle());
		}
	}

	/**
	 * Failures and errors are dropped; the polled requests are sent again on the next pass.
	 */
	@Override
	public void onFailure(String method, String result) {

	}

	@Override
	public void onError(String method, Exception error) {

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling loop after its current sleep.
		threadDisable = true;
		pf.stopFound();
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(receiver);
	}

	class ServiceBinder extends Binder {
		public MessageUpdateService getService() {
			return MessageUpdateService.this;
		}
	}
}
