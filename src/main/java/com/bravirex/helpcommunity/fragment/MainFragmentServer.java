/*
 * Drives the provider-side home screen: a grid of the user's service categories taken from the
 * global user state, plus add, delete and edit control tiles, an advert carousel fetched from the
 * server, and a draggable shortcut button. Grid actions change the global category list and then
 * upload the whole list through the API client, whose results come back in onSuccess, onFailure
 * and onError keyed by method name. A broadcast carrying a notification count triggers a rebuild
 * of the grid and, when the app is in the background, a system notification. The host must be
 * MainActivity, since its fields carry delete mode, identity, pending category choices and the
 * first-run tip image.
 */
package com.bravirex.helpcommunity.fragment;

import android.annotation.SuppressLint;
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.CategoryActivity;
import com.bravirex.helpcommunity.activity.NearbyOrderActivity;
import com.bravirex.helpcommunity.activity.NeedListActivity;
import com.bravirex.helpcommunity.activity.SHandListActivity;
import com.bravirex.helpcommunity.activity.SkillInputActivity;
import com.bravirex.helpcommunity.activity.WebviewActivity;
import com.bravirex.helpcommunity.adapter.HomeItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.model.HomeItem;
import com.bravirex.helpcommunity.model.MsgServerItem;
import com.bravirex.helpcommunity.user.model.AdvertModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.util.SystemUtil;
import com.bravirex.helpcommunity.view.ADInfo;
import com.bravirex.helpcommunity.view.ImageCycleView;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as listener for the grid adapter's tile events and as callback for every API request
 * it starts, so each callback branches on the method name.
 */
public class MainFragmentServer extends Fragment implements
		HomeItemAdapter.HomeItemAdapterListener, ApiClent.ClientCallback {

	private GlobalValue gc;
	/**
	 * Carousel entries rebuilt from mAdverts in the same order, so a carousel position also
	 * indexes mAdverts.
	 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Rows shown by the grid adapter, which holds this same list; category tiles come first in the
	 * order of gc.userServerCategories, then the control tiles.
	 */
	private List<HomeItem> mItems = new ArrayList<HomeItem>();
	private List<AdvertModel> mAdverts = new ArrayList<AdvertModel>();
	final String DESKTOP_SERVER = "server";
	final String LOG_TAG = "MainFragment";
	private HomeItemAdapter mAdapter;
	private GridView homeItems;
	private View rootView;
	/**
	 * Never reassigned in this class, so the navigation switch button always takes the branch that
	 * swaps in the consumer fragment.
	 */
	private String currentDesktop = DESKTOP_SERVER;
	/**
	 * Delete and edit modes change which control tiles loadDummyData appends and block navigation
	 * and advert clicks.
	 */
	public boolean isDelete = false;
	public boolean isEdit = false;
	private ImageView imgBg;
	private Button btnFastOrder;
	/**
	 * Created once per view creation and reused by each switch to the consumer side.
	 */
	Fragment mainFragmentConsumer;

	/**
	 * Filled by the user-skills response; entries are appended and never cleared here.
	 */
	private List<SkillModel> mSkillDatas = new ArrayList<SkillModel>();

	/**
	 * Shortcut button edges in pixels, restored from and saved to the same preferences file as the
	 * first-run flag.
	 */
	int rlLeft, rlTop, rlRight, rlBottom;
	/**
	 * lastX/lastY hold the previous touch point during a drag; lastX1/lastY1 keep the press point
	 * so release can tell a tap from a drag.
	 */
	int lastX, lastY, lastX1, lastY1;
	int screenWidth, screenHeight;
	/**
	 * Displacement of one move step during a drag, and on release the total displacement since the
	 * press.
	 */
	int dx = 0;
	int dy = 0;

	/**
	 * Set by onItemEdit from the tapped tile before opening the skill editor.
	 */
	private int skillId;
	private SkillCategoryModel category;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Zero until the user has stepped through all three first-run tip images.
	 */
	private int OpenServerCnt;
	private MainActivity ac;
	/**
	 * Number of taps on the tip image, choosing which image comes next.
	 */
	private int clicknum = 0;

	@Override
	public void onItemClick(int position) {
		HomeItem item = mItems.get(position);


		Log.v(LOG_TAG, "item click:" + item.toString() + "  at:" + position);
		Intent intent = new Intent(getActivity(), NeedListActivity.class);
		UserCategory uc = item.getCategory();
		SkillCategoryModel category = uc.category;

		int skillId = uc.skillId;
		intent.putExtra("category", category);
		intent.putExtra("skillId", skillId);
		startActivity(intent);

		// Only when the tile had unread items: ask the server to reset the count and zero both
		// local copies, on the UserCategory in the global list and on the tile, so the badge
		// clears on the next redraw.
		if (uc.notifyCnt > 0) {
			JSONObject jo = PostParams.resetUserCategoryNotifyPosts(
					gc.userId, uc.id);
			ApiClent.resetUserCategoryNotify(jo, this);
			uc.notifyCnt = 0;
			item.notifyCNT = 0;
		}

	}

	/**
	 * Enters delete mode: rebuild the tiles without add and edit, hide the shortcut button and set
	 * MainActivity's flag.
	 */
	@Override
	public void onRequestDel(int position) {
		// In normal mode the list is the categories plus add, delete and edit tiles, e.g. one
		// category gives 4 items while zero categories give only the add tile, so more than 3
		// means at least one category exists.
		if (mItems.size() > 3) {
			isDelete = true;
			loadDummyData(isDelete, isEdit);
			setWidgetClickable(false);
			mAdapter.notifyDataSetChanged();
			MainActivity parentActivity = (MainActivity) getActivity();
			parentActivity.serverIsDelete = true;
		}
	}

	/**
	 * Leaves delete mode, restoring the control tiles and the shortcut button; MainActivity's
	 * serverIsDelete flag is shared by delete and edit modes.
	 */
	@Override
	public void onCancelDel(int position) {
		isDelete = false;
		loadDummyData(isDelete, isEdit);
		setWidgetClickable(true);
		mAdapter.notifyDataSetChanged();
		MainActivity parentActivity = (MainActivity) getActivity();
		parentActivity.serverIsDelete = false;
	}

	/**
	 * A user id of 0 means nobody is logged in: finish the host and open login, naming
	 * MainActivity as the return screen; otherwise open the category picker, whose result arrives
	 * in onActivityResult.
	 */
	@Override
	public void onRequestAdd(int position) {
		if (gc.userId == 0) {
			getActivity().finish();
			Intent i = new Intent(getActivity(), LoginActivity.class);
			i.putExtra("activity", MainActivity.class);
			startActivity(i);
		} else {
			Intent to = new Intent(getActivity(), CategoryActivity.class);
			to.putExtra("isServer", true);
			startActivityForResult(to, Constant.ADD_SERVER_CATEGORY);
		}
	}

	@Override
	public void onRequestEdit(int position) {
		// The shortcut button is hidden first, whether or not the size check below lets edit mode
		// start.
		setWidgetClickable(false);
		// Same counting as delete: more than 2 items in normal mode means at least one category
		// tile.
		if (mItems.size() > 2) {
			isEdit = true;
			loadDummyData(isDelete, isEdit);
			mAdapter.notifyDataSetChanged();
			MainActivity parentActivity = (MainActivity) getActivity();
			parentActivity.serverIsDelete = true;
		}

	}

	@Override
	public void onCancelEdit(int position) {
		isEdit = false;
		loadDummyData(isDelete, isEdit);
		setWidgetClickable(true);
		mAdapter.notifyDataSetChanged();
		MainActivity parentActivity = (MainActivity) getActivity();
		parentActivity.serverIsDelete = false;
	}

	/**
	 * Stores the tile's skill id and category in fields and opens the skill editor with them.
	 */
	@Override
	public void onItemEdit(int position) {
		HomeItem item = mItems.get(position);
		UserCategory uc = item.getCategory();

		skillId = uc.skillId;
		category = uc.category;

		Intent i = new Intent(getActivity(), SkillInputActivity.class);
		i.putExtra("skillId", skillId);
		i.putExtra("category", category);
		startActivity(i);
	}

	@Override
	public void onItemDel(int position) {
		HomeItem item = mItems.get(position);


		// The tile is removed by identity, then its category by the same position in the global
		// list, before the full list is uploaded.
		mItems.remove(item);
		// This index match holds because category tiles occupy the first positions of mItems in
		// the same order as gc.userServerCategories, with control tiles after them.
		gc.userServerCategories.remove(position);
		updateUserCategoriesToServer();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only the shortcut button changes; the grid stays clickable.
	 */
	private void setWidgetClickable(boolean isClickable) {
		if (isClickable) {
			btnFastOrder.setVisibility(View.VISIBLE);
		} else {
			btnFastOrder.setVisibility(View.GONE);
		}

	}

	/**
	 * Handles category notification broadcasts; it is registered in onCreateView and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("action.notify.category".equals(action)) {
				int notifyCnt = intent.getIntExtra("notifyCnt", 0);

				// Sum the badges currently shown; only a larger incoming total counts as new, e.g.
				// tiles showing 2 and 1 with an incoming 4 trigger a rebuild, while an incoming 3
				// does nothing.
				int totalNotifyCnt = 0;
				for (int i = 0; i < mItems.size(); i++) {
					HomeItem item = mItems.get(i);
					totalNotifyCnt += item.notifyCNT;
				}
				if (notifyCnt > totalNotifyCnt) {
					// Rebuild now, and again on the UI thread through notifyDataChange, which also
					// refreshes the adapter.
					loadDummyData(isDelete, isEdit);
					notifyDataChange();
					// A system notification is shown only while the app is in the background.
					if (SystemUtil.isBackground(MainFragmentServer.this
							.getActivity())) {
						setNotiType(
								R.drawable.icon,
								getResources().getString(R.string.new_message),
								"您有新的需求", MainActivity.class, "fromBackNeed");
					}
				}
			} 
		}
	};

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		View v = inflater.inflate(R.layout.fragment_home_server, null);


		imgBg = (ImageView) v.findViewById(R.id.img_bg);
		imgBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Debug.stopMethodTracing();			
				
				// Tapping the background image reloads the adverts.
				loadAdvert();
			}
		});

		// One private preferences file holds both the first-run flag and the saved button edges.
		preferences=getActivity().getSharedPreferences("isOpenServer", Context.MODE_PRIVATE);
		editor =  preferences.edit();
		OpenServerCnt = preferences.getInt("OPENSERVERCNT", 0);
		// First run: show the three tip images in turn on MainActivity's overlay image.
		if(OpenServerCnt==0){


			final Drawable tipDrawable1 = MainFragmentServer.this
					.getResources().getDrawable(R.drawable.pic_server1);
			final Drawable tipDrawable2 = MainFragmentServer.this
					.getResources().getDrawable(R.drawable.pic_server2);
			final Drawable tipDrawable3 = MainFragmentServer.this
					.getResources().getDrawable(R.drawable.pic_server3);

			ac = (MainActivity)MainFragmentServer.this.getActivity();
			ac.imgTips.setVisibility(View.VISIBLE);
			ac.imgTips.setBackground(tipDrawable1);		
			ac.imgTips.setOnClickListener(new View.OnClickListener() {			

				@SuppressLint("NewApi")
				@Override
				public void onClick(View arg0) {
					// Taps 0 and 1 advance to the second and third image; the third tap stores the
					// flag as 1, so the tips are skipped on later creations, and hides the
					// overlay.
					if (clicknum==0) {
						ac.imgTips.setBackground(tipDrawable2);
					}else if (clicknum==1) {
						ac.imgTips.setBackground(tipDrawable3);
					}else{
						editor.putInt("OPENSERVERCNT", 1);
						editor.commit();
						ac.imgTips.setVisibility(View.GONE);
					}

					clicknum++;
				}
			});


		}

		mainFragmentConsumer = new MainFragmentConsumer();

		// The grid is filled before the adapter is created, since the adapter is given the mItems
		// list itself and later rebuilds only need notifyDataSetChanged.
		loadDummyData(false, false);
		homeItems = (GridView) v.findViewById(R.id.helpYouDesktop);
		mAdapter = new HomeItemAdapter(getActivity(), mItems);
		homeItems.setAdapter(mAdapter);
		mAdapter.setListener(this);

		NavigationBar nav = (NavigationBar) v.findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 opens nearby orders and button 2 switches to the consumer home; both
				// are ignored during delete or edit mode.
				if (which == 0) {
					if (isDelete || isEdit) {
						return;
					}
					Intent intent = new Intent(MainFragmentServer.this
							.getActivity(), NearbyOrderActivity.class);
					MainFragmentServer.this.startActivity(intent);

				} else if (which == 2) {

					if (isDelete || isEdit) {
						return;
					}
					// Replaces this fragment in the root container with the consumer fragment,
					// sliding in from the right, and records the new identity on MainActivity and
					// its bottom tab image.
					if (currentDesktop.equals(DESKTOP_SERVER)) {
						MainActivity parentActivity = (MainActivity) getActivity();
						parentActivity.identity = "consumer";
						FragmentTransaction tx = getActivity()
								.getFragmentManager().beginTransaction();
						tx.setCustomAnimations(R.anim.fragment_push_right_in,
								R.anim.fragment_push_left_out);
						tx.replace(R.id.fragmentRoot, mainFragmentConsumer);
						tx.commit();
						parentActivity.changeRadioButtonImage(
								R.id.ra_home_bt, "consumer");
					}

				}
			}
		});


		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		btnFastOrder = (Button) v.findViewById(R.id.btn_SHand2);
		// Defaults apply only when no position is saved; e.g. on a 1080x1920 screen the button
		// starts at left 860 and top 1450, while smaller screens use a fixed left of 544.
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
		// The saved left and top edges place the button; the saved right and bottom values are edges
		// too, not margins, so as in the move handler the right and bottom margins stay 0.
		params.setMargins(rlLeft, rlTop, 0, 0);
		btnFastOrder.setLayoutParams(params);

		// Draggable button: moves with the finger, saves its position on release,
		// and opens the list only when released without having moved.
		btnFastOrder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {

				// Record the press point twice: as the origin of the first move step and as the
				// reference for total travel on release.
				case MotionEvent.ACTION_DOWN:

					lastX1 = (int) event.getRawX();
					lastY1 = (int) event.getRawY();

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;

				case MotionEvent.ACTION_MOVE:

					// Shift all four edges by the displacement since the previous event, keeping
					// the button's size.
					dx = (int) event.getRawX() - lastX;
					dy = (int) event.getRawY() - lastY;

					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;

					// Clamp to the left, right and top screen edges; a clamp recomputes the
					// opposite edge from the width or height so the size is kept.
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

					// The lowest allowed top edge depends on screen height, e.g. a 1920-pixel
					// screen caps top at 1470 and an 800-pixel screen at 490.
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
					// Only left and top are applied, as margins in the RelativeLayout; the
					// computed right and bottom are not used.
					params.setMargins(left, top, 0, 0);
					v.setLayoutParams(params);

					// Advance the step origin so the next move is measured from this event.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();

					break;

				case MotionEvent.ACTION_UP:
					// Total travel since the press, unlike the per-step values set during moves.
					dx = (int) event.getRawX() - lastX1;
					dy = (int) event.getRawY() - lastY1;

					// Read the edges the layout applied and persist all four so the button returns
					// here on the next creation.
					rlLeft = v.getLeft();
					rlTop = v.getTop();
					rlBottom = v.getBottom();
					rlRight = v.getRight();

					editor.putInt("left", rlLeft);
					editor.putInt("top", rlTop);
					editor.putInt("bottom", rlBottom);
					editor.putInt("right", rlRight);
					editor.commit();

					// No travel at all counts as a tap and opens the list; a drag of even one
					// pixel does not.
					if (dx == 0 && dy == 0) {
						Intent intent = new Intent(MainFragmentServer.this
								.getActivity(), SHandListActivity.class);
						MainFragmentServer.this.startActivity(intent);
					}
					break;
				}
				return true;
			}

		});


		// The carousel view is found before loadAdvert and before the lifecycle callbacks that
		// start and pause its cycling.
		mAdView = (ImageCycleView) v.findViewById(R.id.scroll_img);

		Debug.stopMethodTracing();
		
		loadAdvert();

		rootView = v;
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.notify.category");
		getActivity().registerReceiver(receiver, filter);

		return v;
	}

	/**
	 * Unregisters the receiver and stops carousel cycling.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
		mAdView.pushImageCycle();
	}

	/**
	 * Refreshes the adapter from the current mItems without rebuilding it, resumes statistics
	 * tracking and restarts cycling; mAdView is set in onCreateView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		StatService.onResume(this);
		mAdView.startImageCycle();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MainActivity my = (MainActivity) getActivity();
		// A nonzero skillId on MainActivity is a pending category choice; it is added once and
		// then cleared so later starts don't add it again.
		if (my.skillId != 0) {
			SkillCategoryModel category = my.category;
			int skillId = my.skillId;
			doCategorySelect(category, skillId);
			my.skillId = 0;
			my.category = null;
		}
	}

	/**
	 * Pauses statistics tracking and carousel cycling, mirroring onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		mAdView.pushImageCycle();
	}



	private ImageCycleView mAdView;

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Clicks are ignored in delete mode; position indexes mAdverts because infos was built
			// in the same order, and a missing link is passed as an empty string.
			if (!isDelete) {
				Intent i = new Intent(getActivity(), WebviewActivity.class);
				i.putExtra("url",
						(mAdverts.get(position).externUrl != null) ? mAdverts
								.get(position).externUrl : "");
				startActivity(i);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			try {
				// Load failures are printed and swallowed so one bad image URL leaves the rest of
				// the carousel working.
				ImageLoader.getInstance().displayImage(imageURL, imageView);
			} catch (Exception e) {
				System.out.println("ERROR::" + e.toString());
			}
		}

	};

	/**
	 * Requests adverts for the current user; the result arrives in onSuccess under the advert
	 * method.
	 */
	private void loadAdvert() {
		JSONObject jo = PostParams.getAdvertPosts(gc.userId);
		ApiClent.getAdvert(jo, this);
	}

	/**
	 * Rebuilds mItems from gc.userServerCategories and appends control tiles by mode; the
	 * parameters shadow the fields of the same name. Normal mode with n categories gives n+3 items
	 * when n is at least 1 and one item when n is 0; delete or edit mode gives n plus one back
	 * tile.
	 */
	private void loadDummyData(boolean isDelete, boolean isEdit) {
		mItems.clear();
		for (int i = 0; i < gc.userServerCategories.size(); i++) {
			UserCategory uc = gc.userServerCategories.get(i);
			mItems.add(new HomeItem(uc, R.drawable.pic_18_bang, uc.category
					.icon, uc.category.id, uc.category.text,
					HomeItem.HOME_ITEM_TYPE_NORMAL, uc.notifyCnt));
		}
		// The add tile appears only in normal mode.
		if (!isDelete && !isEdit) {
			HomeItem item;
			item = new HomeItem(new UserCategory(), R.drawable.pic_desk_add,
					"add", 0, "添加", HomeItem.HOME_ITEM_TYPE_ADD, 0);
			mItems.add(item);
		}

		// The size check counts the add tile, so with no categories there is one item and no
		// delete tile.
		if (!isDelete && mItems.size() >= 2 && !isEdit) {
			HomeItem item;
			item = new HomeItem(new UserCategory(), R.drawable.pic_desk_delete,
					"delete", 0, "删减", HomeItem.HOME_ITEM_TYPE_DEL, 0);
			mItems.add(item);
		} else if (isDelete && !isEdit) {
			HomeItem item;
			item = new HomeItem(new UserCategory(), R.drawable.pic_desk_back,
					"delete_back", 0, "返回", HomeItem.HOME_ITEM_TYPE_DEL, 0);
			mItems.add(item);
		}

		// Checked after the delete tile is added, so with one category the size is already 3 here;
		// with none it is still 1.
		if (!isEdit && mItems.size() >= 2 && !isDelete) {
			HomeItem item;
			item = new HomeItem(new UserCategory(), R.drawable.pic_desk_edit,
					"edit", 0, "编辑", HomeItem.HOME_ITEM_TYPE_EDIT, 0);
			mItems.add(item);
		} else if (isEdit && !isDelete) {

			// Edit mode's back tile carries the edit type.
			HomeItem item;
			item = new HomeItem(new UserCategory(), R.drawable.pic_desk_back,
					"delete_back", 0, "返回", HomeItem.HOME_ITEM_TYPE_EDIT, 0);
			mItems.add(item);
		}

	}

	/**
	 * Posts the rebuild to the root view's queue so it runs on the UI thread, where the adapter is
	 * notified.
	 */
	private void notifyDataChange() {
		rootView.post(new Runnable() {
			@Override
			public void run() {
				loadDummyData(isDelete, isEdit);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void sendNotifyBroadcast(String actionFilter) {
		Intent intent = new Intent(actionFilter);

		// Sends only while attached to an activity; otherwise nothing is sent.
		if (this.getActivity() != null) {
			this.getActivity().sendBroadcast(intent);
		}
	}


	/**
	 * Uploads the entire category list as a JSON string rather than a single change, so each add
	 * or delete sends the full current list.
	 */
	private void updateUserCategoriesToServer() {
		ApiClent.updateUserCategory(PostParams.updateUserCategoryPosts(gc.userId,
				GsonObject.arrayToJSONStr(gc.userServerCategories), false),
				this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so the category picker must finish with
		// ADD_SERVER_CATEGORY as its result code and put the category and skillId extras in the
		// data.
		if (resultCode == Constant.ADD_SERVER_CATEGORY) {
			SkillCategoryModel category = (SkillCategoryModel) data
					.getSerializableExtra("category");
			int skillId = data.getIntExtra("skillId", 0);
			doCategorySelect(category, skillId);
		}
	}

	/**
	 * Appends a new category whose id is ApiConfig.ID_READY_INSERT, rebuilds the tiles and uploads
	 * the full list; used for picker results and for pending choices from MainActivity.
	 */
	private void doCategorySelect(SkillCategoryModel category, int skillId) {
		Log.v(LOG_TAG,
				String.format("append %s to desktop page: %s", category.text,
						currentDesktop));

		UserCategory uc = new UserCategory();
		uc.id = ApiConfig.ID_READY_INSERT;
		uc.category = category;
		uc.skillId = skillId;
		uc.icon = "";
		uc.userId = gc.userId;
		uc.recordType = "user";
		uc.isConsumer = 0;
		gc.userServerCategories.add(uc);
		loadDummyData(isDelete, isEdit);
		updateUserCategoriesToServer();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Converts a skill into a list row: first picture or a default image, rating, service count
	 * and price text.
	 */
	private MsgServerItem itemFromModel(SkillModel sM) {
		MsgServerItem ms = new MsgServerItem();

		if (sM.pics == null || sM.pics.size() == 0) {
			ms.setSkillImgId(R.drawable.pic_item_default);
		} else {
			try {
				// Only the first picture is used, URL-decoded as UTF-8; a decode failure leaves
				// the row without an image.
				String imgsUrl = URLDecoder.decode(sM.pics.get(0), "utf-8");
				ms.setSkillImg(imgsUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ms.setSkillName(sM.category.text);
		// Rounds the average to halves and stores it doubled: fractions up to 0.25 round down, up
		// to 0.75 to the half, above that up, e.g. 3.2 gives 6, 3.6 gives 7 and 3.8 gives 8.
		double fPoint = sM.commentAvg % 1;
		if (fPoint <= 0.25) {
			ms.setPoint((int) Math.floor(sM.commentAvg) * 2);
		} else if (fPoint <= 0.75) {
			ms.setPoint((int) Math.floor(sM.commentAvg) * 2 + 1);
		} else {
			ms.setPoint((int) Math.ceil(sM.commentAvg) * 2);
		}
		ms.setServerCNT(sM.serverCnt + "次服务");
		// The price type selects a suffix or fixed text; an unmatched type leaves the price unset.
		if (sM.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR)) {
			ms.setPrice(sM.price + "元/小时");
		} else if (sM.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT)) {
			ms.setPrice(sM.price + "元/次");
		} else if (sM.priceType.equals(ApiConfig.PRICE_TYPE_MEET)) {
			ms.setPrice("面谈");
		} else if (sM.priceType.equals(ApiConfig.PRICE_TYPE_FREE)) {
			ms.setPrice("免费");
		}

		return ms;
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		Log.v(LOG_TAG, String.format("%s: %s", method, data.toString()));
		// A successful category upload is announced with the update_baseinfo broadcast; a
		// notification reset needs no handling.
		if (method.equals(ApiConfig.METHOD_UPDATE_USER_CATEGORY)) {
			sendNotifyBroadcast("action.notify.update_baseinfo");
		} else if (method.equals(ApiConfig.METHOD_RESET_USER_CATEGORY_NOTIFY)) {
			// nothing to do
		} else if (method.equals(ApiConfig.METHOD_GET_ADVERT)) {
			// The first entry that fails to parse ends handling, leaving the carousel as it was.
			mAdverts.clear();
			for (int i = 0; i < data.length(); i++) {
				try {
					AdvertModel a = GsonObject.fromJsonStr(data.getString(i),
							AdvertModel.class);
					mAdverts.add(a);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

			List<String> imgs = new ArrayList<String>();
			infos.clear();

			// Image URLs are collected in advert order, keeping carousel positions aligned with
			// mAdverts.
			for (int i = 0; i < mAdverts.size(); i++) {
				imgs.add(mAdverts.get(i).imgUrl);
			}
			for (int i = 0; i < imgs.size(); i++) {
				ADInfo info = new ADInfo();
				info.setUrl(imgs.get(i));
				infos.add(info);
			}
			
			// The carousel is updated on the UI thread; any exception here is printed and ignored.
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdView.setImageResources(infos,
								mAdCycleViewListener);

					}
				});

			} catch (Exception e) {
				System.out.println("Exception::" + e);
			}

		}else if (method.equals(ApiConfig.METHOD_GET_USER_SKILLS)) {
			// Each skill string passes through replaceArrayJsonStr before Gson parsing; a failure
			// stops at that entry, keeping those already appended.
			for (int i = 0; i < data.length(); i++) {
				try {
					String parseStr = data.getString(i);
					parseStr = ApiClent.replaceArrayJsonStr(parseStr);
					SkillModel sm = GsonObject.fromJsonStr(
							parseStr, SkillModel.class);

					mSkillDatas.add(sm);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Failures and errors are only logged; local changes made before the request stay in place.
	 */
	@Override
	public void onFailure(String method, String message) {
		Log.v(LOG_TAG, String.format("onFailure at: %s", method));
	}

	@Override
	public void onError(String method, Exception e) {
		Log.v(LOG_TAG, String.format("onError at: %s", method));
	}

	/**
	 * Posts a system notification that opens the given activity with the from value in the
	 * isfromNeedDetail extra.
	 */
	public void setNotiType(int iconId, String contentTitle,
			String contentText, Class activity, String from) {
		Intent notifyIntent = new Intent(MainFragmentServer.this.getActivity(),
				activity);
		notifyIntent.putExtra("isfromNeedDetail", from);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(
				MainFragmentServer.this.getActivity(), 0, notifyIntent, 0);

		Notification myNoti = new Notification();

		// Auto-cancel removes the notification once tapped; it plays the default sound.
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;

		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		myNoti.defaults = Notification.DEFAULT_SOUND;

		myNoti.setLatestEventInfo(MainFragmentServer.this.getActivity(),
				contentTitle, contentText, appIntent);

		NotificationManager notificationManager = (NotificationManager) MainFragmentServer.this
				.getActivity().getSystemService(
						Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(0, myNoti);

	}

}
