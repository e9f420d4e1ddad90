/*
 * Builds the consumer home screen and loads the data behind it. When the view is created it asks
 * the API for second-hand categories, skill categories and adverts. ApiClent reports results to
 * onSuccess, which picks a branch by method name and fills the shared GlobalValue lists or the
 * advert carousel. The grid shows the user's consumer categories from GlobalValue plus add and
 * delete tiles, and the adapter callbacks add, remove or switch into delete mode, sending each
 * change to the server. A draggable shortcut button keeps its position in SharedPreferences, and a
 * broadcast receiver, registered only for a logged-in user, reloads the grid when categories
 * change.
 */
package com.bravirex.helpcommunity.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.CategoryActivity;
import com.bravirex.helpcommunity.activity.SHandListActivity;
import com.bravirex.helpcommunity.activity.SearchListActivity;
import com.bravirex.helpcommunity.activity.ServerListActivity;
import com.bravirex.helpcommunity.activity.WebviewActivity;
import com.bravirex.helpcommunity.adapter.HomeItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PositionFound;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.HomeItem;
import com.bravirex.helpcommunity.user.model.AdvertModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.ADInfo;
import com.bravirex.helpcommunity.view.ImageCycleView;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as listener for both the grid adapter and every ApiClent request it starts, so all API
 * replies for this screen meet in onSuccess, onFailure and onError.
 */
public class MainFragmentConsumer extends Fragment implements
		HomeItemAdapter.HomeItemAdapterListener, ApiClent.ClientCallback {

	/**
	 * Shares mItems with this fragment, so a rebuild of mItems must be followed by
	 * notifyDataSetChanged to show up.
	 */
	public HomeItemAdapter mAdapter;
	final String DESKTOP_CONSUMER = "consumer";
	final String LOG_TAG = "MainFragment";

	private ImageView imgBg;
	private GridView homeItems;
	private TextView tvNewsChange;
	private RelativeLayout rlSearch;

	// 可拖动的按钮，点击进入单品列表
	private Button btnFastOrder;

	private View rootView;

	/**
	 * Carousel entries built from mAdverts in the same order, so a carousel position is also an
	 * index into mAdverts.
	 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();

	private ImageCycleView mAdView;

	/**
	 * Grid contents: the user's categories first, in the order of gc.userConsumerCategories, then
	 * the add tile and/or the delete or back tile.
	 */
	private List<HomeItem> mItems = new ArrayList<HomeItem>();
	private List<AdvertModel> mAdverts = new ArrayList<AdvertModel>();
	private String currentDesktop = DESKTOP_CONSUMER;
	/**
	 * True while the grid is in delete mode; it blocks advert clicks and navigation bar actions
	 * and decides which tiles loadDummyData appends.
	 */
	public boolean isDelete = false;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Last saved edges of the draggable button; only left and top are used to place it.
	 */
	private int rlTop, rlLeft, rlRight, rlBottom;
	/**
	 * Keeps register and unregister paired, since the receiver is registered only when a user is
	 * logged in.
	 */
	private boolean isReceiverRegistered = false;
	private int dx = 0, dy = 0;

	private int screenWidth, screenHeight;

	private GlobalValue gc;

	private Fragment mainFragmentServer;
	MainActivity parentActivity;

	private Handler handlerGetCategory = new Handler();
	/**
	 * Retry budget for runCategory: each failed attempt spends one and waits a second.
	 */
	int sendTime = 10;

	/**
	 * lastX and lastY follow the finger step by step during a drag; lastX1 and lastY1 keep the
	 * touch-down point for the whole gesture.
	 */
	private int lastX, lastY, lastX1, lastY1;

	private AutoCompleteTextView actv;

	/**
	 * Number of child categories, used to size the autocomplete array.
	 */
	private int cSum = 0;

	private String[] autoStrs;

	private ArrayAdapter<String> adapter;

	/**
	 * Maps a child category's text to its model; a repeated text keeps only the last model put.
	 */
	private Map<String, Object> itemCategory = new HashMap<String, Object>();

	/**
	 * Starts the three API requests, builds the grid, navigation bar, draggable button and search
	 * bar, then registers the receiver if logged in; the requests' results arrive later through
	 * onSuccess.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Method tracing runs from here until the stop call below, after the view is wired.
		Debug.startMethodTracing("/sdcard/findMemoryUse.trace");

		gc = GlobalValue.getInstance();

		// 申请单品市场数据
		JSONObject dict = PostParams.getAllShandCategoryPosts();
		ApiClent.getAllShandCategory(dict, this);

		// 申请数据
		JSONObject skillCatePosts = PostParams.getAllSkillCategoryPosts();
		ApiClent.getAllSkillCategory(skillCatePosts, MainFragmentConsumer.this);
		// 定位经纬度
		PositionFound pf = new PositionFound(getActivity()
				.getApplicationContext());
		// Starts the location lookup with the application context.
		pf.startFound();

		View v = inflater.inflate(R.layout.fragment_home_consumer, null);

		parentActivity = (MainActivity) getActivity();
		// 背景图，点击重新加载广告
		imgBg = (ImageView) v.findViewById(R.id.img_bg);
		imgBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Debug.stopMethodTracing();

				loadAdvert();
			}
		});
		// 消息通知
		tvNewsChange = (TextView) v.findViewById(R.id.tv_news_change);

		// One preferences file holds both the isOpenServer flag and the button edges.
		preferences = getActivity().getSharedPreferences("isOpenServer",
				Context.MODE_PRIVATE);
		editor = preferences.edit();

		// Created once per view and reused each time the screen switches to the server side.
		mainFragmentServer = new MainFragmentServer();

		// Fills mItems before the adapter is built so the first draw already has the tiles.
		loadDummyData(false);

		homeItems = (GridView) v.findViewById(R.id.helpMeDesktop);
		mAdapter = new HomeItemAdapter(getActivity(), mItems);
		homeItems.setAdapter(mAdapter);
		mAdapter.setListener(this);

		mAdView = (ImageCycleView) v.findViewById(R.id.scroll_img);

		// 自定顶部添加条
		NavigationBar nav = (NavigationBar) v.findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {

				// Button 0 opens the server list with an empty category and isFromMain set; button
				// 2 swaps this fragment for the server fragment; both do nothing in delete mode.
				if (which == 0) {

					if (isDelete) {
						return;
					}
					Intent intent = new Intent(getActivity(),
							ServerListActivity.class);
					intent.putExtra("category", new SkillCategoryModel());
					intent.putExtra("isFromMain", true);
					startActivity(intent);
				} else if (which == 2) {
					if (isDelete) {
						return;
					}
					boolean isOpenServer = preferences.getBoolean(
							"isOpenServer", false);

					MainActivity parentActivity = (MainActivity) getActivity();

					// The parent activity's identity and radio button are updated along with the
					// fragment swap so the tab bar matches the shown screen.
					parentActivity.identity = "server";
					FragmentTransaction tx = getActivity()
							.getFragmentManager().beginTransaction();
					tx.setCustomAnimations(R.anim.fragment_push_right_in,
							R.anim.fragment_push_left_out);
					tx.replace(R.id.fragmentRoot, mainFragmentServer);
					tx.commit();
					parentActivity.changeRadioButtonImage(R.id.ra_home_bt,
							"server");
				}
			}
		});

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		btnFastOrder = (Button) v.findViewById(R.id.btn_SHand);

		// Default position when nothing is saved yet, chosen by screen height; for a 1080x1920
		// screen it gives top 1450, bottom 1550, left 860, right 1010.
		if (screenHeight > 1280) {
			rlTop = preferences.getInt("top", screenHeight - 470);
			rlBottom = preferences.getInt("bottom", screenHeight - 370);
			rlLeft = preferences.getInt("left", screenWidth - 220);
			rlRight = preferences.getInt("right", screenWidth - 70);
		} else {
			rlTop = preferences.getInt("top", screenHeight - 310);
			rlBottom = preferences.getInt("bottom", screenHeight - 210);
			rlLeft = preferences.getInt("left", 544);
			rlRight = preferences.getInt("right", 690);

		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnFastOrder
				.getLayoutParams();
		// The saved right and bottom values are view edges, not margins; as in the move handler, the
		// left and top edges place the button and the right and bottom margins stay 0.
		params.setMargins(rlLeft, rlTop, 0, 0);
		btnFastOrder.setLayoutParams(params);

		// Handles the whole gesture itself and returns true, so a tap is found here by zero total
		// movement instead of by a click listener.
		btnFastOrder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				// Records the start point twice: one pair is moved along with each step, the other
				// stays for the tap test on release.
				case MotionEvent.ACTION_DOWN:
					lastX1 = (int) event.getRawX();
					lastY1 = (int) event.getRawY();
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves by the change since the previous event, not since touch-down, then
					// resets lastX and lastY below.
					dx = (int) event.getRawX() - lastX;
					dy = (int) event.getRawY() - lastY;

					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;

					// Keeps the button inside the screen width, shifting the other edge so the
					// width stays the same.
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}

					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}

					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}

					// Limits how low the button can go; on a 1920-pixel screen a top of 1500 is
					// clamped to 1920 - 450 = 1470.
					if (screenHeight > 1280) {
						if (top > screenHeight - 450) {
							top = screenHeight - 450;
						}
					} else {
						if (top > screenHeight - 310) {
							top = screenHeight - 310;
						}

					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					// Placement is by left and top margins only, matching the initial placement
					// above.
					params.setMargins(left, top, 0, 0);
					v.setLayoutParams(params);

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();

					break;

				case MotionEvent.ACTION_UP:
					// Total movement since touch-down; zero in both directions counts as a tap.
					dx = (int) event.getRawX() - lastX1;
					dy = (int) event.getRawY() - lastY1;

					rlLeft = v.getLeft();
					rlTop = v.getTop();
					rlBottom = v.getBottom();
					rlRight = v.getRight();

					// Saves the final edges on every release, tap or drag, so the next view starts
					// at the same place.
					editor.putInt("left", rlLeft);
					editor.putInt("top", rlTop);
					editor.putInt("bottom", rlBottom);
					editor.putInt("right", rlRight);
					editor.commit();

					// A press that did not move opens the second-hand item list.
					if (dx == 0 && dy == 0) {

						Intent intent = new Intent(getActivity(),
								SHandListActivity.class);
						startActivity(intent);
					}
				default:
					break;
				}
				return true;
			}

		});

		// Ends the trace started at the top of this method.
		Debug.stopMethodTracing();

		loadAdvert();

		// 如果已经登录，再监听Broadcast，获取分类变更消息
		if (gc.userId != 0) {
			// The receiver listens for both category actions; onDestroyView unregisters it when
			// isReceiverRegistered is set.
			IntentFilter filter = new IntentFilter();
			filter.addAction("BROADCAST_ACTION_DEFAULT_CATEGORY_NOTIFY");
			filter.addAction("action.notify.category");
			getActivity().registerReceiver(receiver, filter);
			isReceiverRegistered = true;
		}

		rlSearch = (RelativeLayout) v.findViewById(R.id.top);
		rlSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), SearchListActivity.class);
				startActivity(i);
			}
		});

		rootView = v;

		return rootView;
	}

	/**
	 * 接收broadcast的广播接收者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Both actions rebuild the grid; the notify action also shows a badge when the
			// broadcast count exceeds the grid's own total.
			if ("BROADCAST_ACTION_DEFAULT_CATEGORY_NOTIFY".equals(action)) {
				notifyDataChange();
			} else if ("action.notify.category".equals(action)) {
				notifyDataChange();

				// The sum reads mItems now, before the posted rebuild runs; with tiles counting 2
				// and 3, a notifyCnt of 7 shows "7" and a notifyCnt of 5 changes nothing.
				int notifyCnt = intent.getIntExtra("notifyCnt", 0);
				int totalNotifyCnt = 0;
				for (int i = 0; i < mItems.size(); i++) {
					totalNotifyCnt += mItems.get(i).notifyCNT;
				}

				if (notifyCnt > totalNotifyCnt) {
					tvNewsChange.setVisibility(View.VISIBLE);
					tvNewsChange.setText(notifyCnt + "");
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();

		// Redraws the tiles on return in case shared categories changed while the screen was
		// hidden.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		//百度统计分析
		StatService.onResume(this);
		// Restarts the carousel that onPause stops.
		mAdView.startImageCycle();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		mAdView.pushImageCycle();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver registered with this view goes with it; the next view registers it again.
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(receiver);
			isReceiverRegistered = false;
		}
	}

	@Override
	public void onDestroy() {
		// Stops the carousel again in case the fragment is destroyed without a pause first.
		super.onDestroy();
		// 释放资源
		mAdView.pushImageCycle();

	}

	/**
	 * 装载广告图片
	 */

	private void loadAdvert() {

		// The request carries the current user id; the reply fills the carousel in onSuccess.
		JSONObject jo = PostParams.getAdvertPosts(gc.userId);
		ApiClent.getAdvert(jo, this);
	}

	/**
	 * 广告图片的点击与加载
	 * */

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// position indexes mAdverts because infos was built from it in the same order; a null
			// externUrl is passed as an empty string.
			if (!isDelete) {
				Intent i = new Intent(getActivity(), WebviewActivity.class);
				i.putExtra("url", (mAdverts.get(position).externUrl != null) ? mAdverts
						.get(position).externUrl : "");
				startActivity(i);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {

			// Image loading errors are caught and printed so a bad image does not stop the
			// carousel.
			try {
				ImageLoader.getInstance().displayImage(imageURL, imageView);
			} catch (Exception e) {

				System.out.println("ERROR::" + e.toString());
			}

		}

	};

	/**
	 * Rebuilds mItems from gc.userConsumerCategories and does not redraw; callers call
	 * notifyDataSetChanged afterwards.
	 */
	public void loadDummyData(boolean isDelete) {
		mItems.clear();

		for (int i = 0; i < gc.userConsumerCategories.size(); i++) {
			UserCategory uc = gc.userConsumerCategories.get(i);
			mItems.add(new HomeItem(uc, R.drawable.pic_18_bang, uc.category.icon, uc.category.id,
					uc.category.text, HomeItem.HOME_ITEM_TYPE_NORMAL, uc.notifyCnt));
		}

		// Outside delete mode an add tile follows the categories.
		if (!isDelete) {
			HomeItem itemAdd = new HomeItem(new UserCategory(), R.drawable.pic_desk_add, "add", 0,
					"添加", HomeItem.HOME_ITEM_TYPE_ADD, 0);
			mItems.add(itemAdd);
		}

		// The delete tile needs at least one category besides the add tile: with one category the
		// list is category, add, delete; with none it is only add. In delete mode a back tile
		// replaces both.
		if (!isDelete && mItems.size() >= 2) {
			HomeItem itemDel = new HomeItem(new UserCategory(), R.drawable.pic_desk_delete,
					"delete", 0, "删减", HomeItem.HOME_ITEM_TYPE_DEL, 0);
			mItems.add(itemDel);
		} else if (isDelete) {
			HomeItem itemDel = new HomeItem(new UserCategory(), R.drawable.pic_desk_back,
					"delete_back", 0, "返回", HomeItem.HOME_ITEM_TYPE_DEL, 0);
			mItems.add(itemDel);
		}
	}

	private void notifyDataChange() {
		// Posting to the root view runs the rebuild on the UI thread, since onReceive may come at
		// any time relative to drawing.
		rootView.post(new Runnable() {

			@Override
			public void run() {
				loadDummyData(isDelete);
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	private void sendNotifyBroadcast(String actionFilter) {
		Intent intent = new Intent(actionFilter);
		// Skips sending when the fragment is no longer attached.
		if (getActivity() != null) {
			getActivity().sendBroadcast(intent);
		}
	}

	private void updateUserCategoriesToServer() {
		// Sends the whole category list as a JSON string, so each add or delete replaces the
		// server copy; the reply is ignored in onSuccess.
		ApiClent.updateUserCategory(PostParams.updateUserCategoryPosts(
				gc.userId, GsonObject.arrayToJSONStr(gc.userConsumerCategories), true),
				MainFragmentConsumer.this);
	}

	@Override
	public void onItemClick(int position) {

		// Passes the tile's category model on to the server list screen.
		HomeItem item = mItems.get(position);
		Intent intent = new Intent(getActivity(), ServerListActivity.class);
		intent.putExtra("category", item.getCategory().category);
		startActivity(intent);
	}

	@Override
	public void onRequestDel(int position) {

		// Needs more than two tiles, which outside delete mode means at least one category plus
		// the add and delete tiles.
		if (mItems.size() > 2) {
			isDelete = true;
			loadDummyData(isDelete);
			setWidgetClickable(false);
			mAdapter.notifyDataSetChanged();

			// Tells the parent activity that delete mode is on.
			parentActivity.consumerIsDelete = true;

		}
	}

	@Override
	public void onCancelDel(int position) {

		isDelete = false;
		loadDummyData(isDelete);
		setWidgetClickable(true);
		mAdapter.notifyDataSetChanged();

		// The activity is looked up again and checked for null, since this can run after detach.
		final MainActivity parentActivity = (MainActivity) getActivity();
		if (parentActivity != null) {
			parentActivity.consumerIsDelete = false;
		}
	}

	@Override
	public void onItemEdit(int position) {

	}

	@Override
	public void onRequestEdit(int position) {

	}

	@Override
	public void onCancelEdit(int position) {

	}

	@Override
	public void onItemDel(int position) {
		// Categories come first in mItems in the same order, so the same position removes the
		// matching entry from gc.userConsumerCategories; the back tile stays at the end because
		// the list is not rebuilt.
		HomeItem item = mItems.get(position);
		mItems.remove(item);
		gc.userConsumerCategories.remove(position);
		updateUserCategoriesToServer();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestAdd(int position) {

		// isServer false asks the category screen for consumer categories; the pick comes back
		// through onActivityResult.
		Intent to = new Intent(getActivity(), CategoryActivity.class);
		to.putExtra("isServer", false);
		// 子分类页面
		startActivityForResult(to, Constant.ADD_CONSUMER_CATEGORY);
	}

	/**
	 * 设置控件是否可以点击
	 * */
	public void setWidgetClickable(boolean isClickable) {

		// Hiding the draggable button in delete mode also keeps it from being tapped.
		if (isClickable) {
			btnFastOrder.setVisibility(View.VISIBLE);
		} else {
			btnFastOrder.setVisibility(View.GONE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: ADD_CONSUMER_CATEGORY carries a category and
		// skill id, OPEN_SERVER carries the flag to store and may switch to the server screen.
		if (resultCode == Constant.ADD_CONSUMER_CATEGORY) {
			SkillCategoryModel category = (SkillCategoryModel) data
					.getSerializableExtra("category");
			int skillId = data.getIntExtra("skillId", 0);
			doCategorySelect(category, skillId);
		} else if (resultCode == Constant.OPEN_SERVER) {
			editor.putBoolean("isOpenServer",
					data.getBooleanExtra("isOpenServer", false));
			editor.commit();
			if (data.getBooleanExtra("isOpenServer", false)) {
				FragmentTransaction tx = getActivity().getFragmentManager()
						.beginTransaction();
				tx.replace(R.id.fragmentRoot, mainFragmentServer);
				tx.commit();
			}
		}
	}

	private void doCategorySelect(SkillCategoryModel category, int skillId) {
		Log.v(LOG_TAG, String.format("append %s to desktop page: %s",
				category.text, currentDesktop));

		UserCategory uc = new UserCategory();
		// Marks the record as not yet stored so the server inserts it when the whole list is sent.
		uc.id = ApiConfig.ID_READY_INSERT;
		uc.category = category;
		uc.skillId = skillId;
		uc.icon = "";
		uc.userId = gc.userId;
		uc.recordType = "user";
		uc.isConsumer = 1; // 消费者

		// Appended last, so the new tile appears just before the add tile after the rebuild below.
		gc.userConsumerCategories.add(uc);

		loadDummyData(false);
		updateUserCategoriesToServer();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		Log.v(LOG_TAG, String.format("%s: %s", method, data.toString()));

		// These two replies need no handling here.
		if (method.equals(ApiConfig.METHOD_UPDATE_USER_CATEGORY)
				|| method.equals(ApiConfig.METHOD_RESET_USER_CATEGORY_NOTIFY)) {
			// 这两个请求的返回无需处理
		} else if (method.equals(ApiConfig.METHOD_GET_ALL_SKILL_CATEGORY)) {
			List<SkillCategoryModel> categories = new ArrayList<SkillCategoryModel>();
			// Entries that fail to parse are skipped; the rest are grouped into gc.categories and
			// a broadcast tells listeners the skill categories changed.
			for (int i = 0; i < data.length(); i++) {
				try {
					SkillCategoryModel sc = GsonObject
							.fromJsonStr(data.getString(i),
									SkillCategoryModel.class);
					categories.add(sc);
				} catch (Exception e) {
				}
			}

			parseCategoriesList(categories);
			sendNotifyBroadcast("action.notify.update_all_skill_category");

		} else if (method.equals(ApiConfig.METHOD_GET_ALL_SHAND_CATEGORY)) {
			// The shared list is cleared first so a repeated request does not duplicate entries.
			gc.shandCategories.clear();

			for (int i = 0; i < data.length(); i++) {
				try {
					SHandCategoryModel sc = GsonObject
							.fromJsonStr(data.getString(i),
									SHandCategoryModel.class);
					gc.shandCategories.add(sc);
				} catch (Exception e) {
				}
			}

		} else if (method.equals(ApiConfig.METHOD_GET_ADVERT)) {

			mAdverts.clear();

			for (int i = 0; i < data.length(); i++) {
				try {
					AdvertModel a = GsonObject
							.fromJsonStr(data.getString(i), AdvertModel.class);

					mAdverts.add(a);
				} catch (Exception e) {
					e.printStackTrace();
					// One bad advert ends the handling here, leaving mAdverts partly filled and
					// the carousel unchanged.
					return;
				}
			}

			// Image URLs are copied out in advert order so infos stays aligned with mAdverts.
			List<String> imgs = new ArrayList<String>();
			infos.clear();
			for (int i = 0; i < mAdverts.size(); i++) {
				imgs.add(mAdverts.get(i).imgUrl);
			}

			for (int i = 0; i < imgs.size(); i++) {
				ADInfo info = new ADInfo();
				info.setUrl(imgs.get(i));
				infos.add(info);
			}
			try {
				// Views may only be changed on the UI thread; if the fragment has lost its
				// activity the exception is caught and printed.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdView.setImageResources(infos, mAdCycleViewListener);
					}
				});

			} catch (Exception e) {
				System.out.println("Exception::" + e);
			}

		}

	}

	@Override
	public void onFailure(String method, String message) {
		// Failures and errors are only logged, so a failed request leaves the screen as it was.
		Log.v(LOG_TAG, String.format("onFailure at: %s", method));
	}

	@Override
	public void onError(String method, Exception e) {

		Log.v(LOG_TAG, String.format("onError at: %s", method));
	}

	public void setNotiType(int iconId, String contentTitle,
			String contentText, Class activity) {

		Intent notifyIntent = new Intent(getActivity(), activity);
		notifyIntent
				.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Request code 0 with no flags; a later call for the same activity class can reuse the
		// same pending intent.
		PendingIntent appIntent = PendingIntent.getActivity(getActivity(), 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		// 点击自动消失
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		// 窗口上面图标
		myNoti.icon = iconId;
		// 窗口上显示的文字
		myNoti.tickerText = contentTitle;
		// 通知时播放默认声音
		int defaults = 0;
		defaults |= Notification.DEFAULT_SOUND;
		myNoti.defaults = defaults;

		myNoti.setLatestEventInfo(getActivity(), contentTitle, contentText, appIntent);

		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Always uses id 0, so each new notification replaces the previous one.
		notificationManager.notify(0, myNoti);

	}

	/**
	 * Turns the flat category list into gc.categories, one map per top-level category with keys
	 * parent and childs.
	 */
	private void parseCategoriesList(List<SkillCategoryModel> categories) {
		// Writes into the shared list in place, so holders of gc.categories see the new contents.
		List<Map<String, Object>> to = gc.categories;
		to.clear();

		for (int i = 0; i < categories.size(); i++) {
			SkillCategoryModel sc = new SkillCategoryModel();
			sc.id = categories.get(i).id;
			sc.icon = categories.get(i).icon;
			sc.text = categories.get(i).text;
			sc.parentId = categories.get(i).parentId;
			sc.level = categories.get(i).level;

			// First pass: only level 0 categories become groups, each starting with an empty child
			// list.
			if (sc.level == 0) {
				Map<String, Object> item = new HashMap<String, Object>();
				List<SkillCategoryModel> childs = new ArrayList<SkillCategoryModel>();

				item.put("parent", sc);
				item.put("childs", childs);

				to.add(item);
			}

		}

		// Second pass: each group collects copies of entries with its id as parentId and level
		// above 0; for a parent with id 3, an entry with parentId 3 and level 1 joins it, and one
		// whose parent is not level 0 joins no group.
		for (int i = 0; i < to.size(); i++) {
			Map<String, Object> item = to.get(i);
			SkillCategoryModel sc = (SkillCategoryModel) item.get("parent");
			List<SkillCategoryModel> childList = (List<SkillCategoryModel>) item
					.get("childs");

			for (int j = 0; j < categories.size(); j++) {
				SkillCategoryModel childCategory = new SkillCategoryModel();
				childCategory.id = categories.get(j).id;
				childCategory.icon = categories.get(j).icon;
				childCategory.text = categories.get(j).text;
				childCategory.parentId = categories.get(j).parentId;
				childCategory.level = categories.get(j).level;

				if (childCategory.parentId == sc.id && childCategory.level > 0) {
					childList.add(childCategory);
				}
			}
		}
	}

	/**
	 * Fills the autocomplete list once categories are ready, checking every second while sendTime
	 * lasts.
	 */
	private Runnable runCategory = new Runnable() {

		@Override
		public void run() {

			if (sendTime != 0) {

				// 分类就绪时填充自动补全，否则每隔1秒重试，最多10次
				if (cSum != 0 || parentActivity.canCategoty) {

					// Setting sendTime to 0 stops further runs once the list is built.
					sendTime = 0;

					if (cSum == 0) {
						cSum = parentActivity.categorySum;
					}

					// The array is sized by cSum and filled by walking every group's children in
					// order.
					autoStrs = new String[cSum];
					int num = 0;

					for (int i = 0; i < gc.categories.size(); i++) {
						List<SkillCategoryModel> childList = (List<SkillCategoryModel>) gc.categories
								.get(i).get("childs");

						for (int j = 0; j < childList.size(); j++) {
							SkillCategoryModel sm = childList.get(j);

							autoStrs[num] = sm.text;
							itemCategory.put(sm.text, sm);

							num++;
						}
					}

					try {
						adapter = new ArrayAdapter<String>(getActivity(),
								R.layout.list_autocomplete_item, autoStrs);

						actv.setAdapter(adapter);
					} catch (Exception e) {
						System.out.println("切换界面太快：" + e.toString());
					}

				} else {
					// Not ready yet: counts the children present now, then tries again in a
					// second.
					for (int i = 0; i < gc.categories.size(); i++) {
						List<SkillCategoryModel> childList = (List<SkillCategoryModel>) gc.categories
								.get(i).get("childs");
						for (int j = 0; j < childList.size(); j++) {
							SkillCategoryModel sm = childList.get(j);
							// 统计子分类数量
							cSum++;
						}
					}
					sendTime--;

					handlerGetCategory.postDelayed(this, 1000);

				}

			}

		}

	};

	boolean threadDisable;
}
