/*
 * Shows a pull-to-refresh grid of second-hand listings, filtered by a category spinner, a sort
 * spinner and the chosen community, and fetches pages through ApiClent.getSecondHands with this
 * activity as the callback. A filter change, retry tap, pull-down or back-to-top tap clears mItems
 * and calls loadDummyDatas with HTTP_RELOAD. A pull-up sends HTTP_LOAD_MORE, offset by the current
 * item count. onSuccess parses the returned JSON into mDatas and appends a matching display item
 * to mItems for each model, so the two lists share indexes that onItemClick relies on. The
 * isFromCommunity and isFirst flags let onStart skip a reload on the first start and after returns
 * that need none.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.SHandItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.model.SHandItem;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SHandListActivity extends BaseActivity implements
		SHandItemAdapter.SHandItemAdapterListener, ApiClent.ClientCallback {

	// 列表数据源
	private List<SHandItem> mItems = new ArrayList<SHandItem>();
	/**
	 * Parsed models, index-aligned with mItems: entry i here is the model that mItems entry i was
	 * built from, and it is what onItemClick passes to the detail screen.
	 */
	private List<SHandModel> mDatas = new ArrayList<SHandModel>();
	private PullToRefreshGridView mPullRefreshGridView;
	private SHandItemAdapter mAdapter;
	private GlobalValue gc;
	private Button communitySelectedBtn;
	// 加载方式：下拉刷新或分页读取
	private int loadType = ApiConfig.HTTP_RELOAD;
	/**
	 * Spinner labels and the category models they select are kept parallel, so a spinner position
	 * indexes both lists.
	 */
	private List<String> shandCategoryStr = new ArrayList<>();
	private List<SHandCategoryModel> shandCategory = new ArrayList<>();
	/**
	 * Sort codes sent to the server and their labels, five entries each and parallel by index, so
	 * the sort spinner position picks orderType.get(position).
	 */
	private List<String> orderType = new ArrayList<>();
	private List<String> orderTypeText = new ArrayList<>();

	private String orderTypeSelected = ApiConfig.SHAND_ORDER_TYPE_SUGGEST;
	private SHandCategoryModel categorySelected = new SHandCategoryModel();

	// 空串表示显示所有社区
	private String communicyUidSelected = "";
	private final String LOG_TAG = "SHandListActivity";

	private RelativeLayout rlBg;
	private ImageView imgLoading;
	private ImageView imgLoadFailure;
	private ImageView imgLoadNoData;
	private boolean isSort = false;
	private PositionModel myPosition = new PositionModel();
	/**
	 * 导航条
	 */
	private NavigationBar navBar;
	/**
	 * Set when a return from another screen needs no reload, such as after a community change
	 * (which already reloaded) or a detail screen closed without changes; onStart reads it and
	 * then clears it.
	 */
	private boolean isFromCommunity = false;
	/**
	 * True only until the first onStart, so that start never loads; the first load comes from the
	 * category spinner's initial selection callback.
	 */
	private boolean isFirst = true;
	private CommunityModel community;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// gc and myPosition are read before super.onCreate; myPosition is assigned only here, so
		// every request uses the lng/lat captured at creation.
		gc = GlobalValue.getInstance();
		myPosition = gc.getMyCurrentPosition();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shand_list);
		// 初始化选择器
		shandCategoryStr.add("全部");
		// Index 0 pairs the "全部" label with a default-constructed SHandCategoryModel, and its id
		// is what gets sent when that entry is chosen.
		shandCategory.add(new SHandCategoryModel());
		for (int i = 0; i < gc.shandCategories.size(); i++) {
			SHandCategoryModel sc = gc.shandCategories.get(i);
			shandCategory.add(sc);
			shandCategoryStr.add(sc.text);
		}

		orderType.add(ApiConfig.SHAND_ORDER_TYPE_SUGGEST);
		orderType.add(ApiConfig.SHAND_ORDER_TYPE_NEWLY);
		orderType.add(ApiConfig.SHAND_ORDER_TYPE_DISTANCE);
		orderType.add(ApiConfig.SHAND_ORDER_TYPE_PRICE_LH);
		orderType.add(ApiConfig.SHAND_ORDER_TYPE_PRICE_HL);

		orderTypeText.add("推荐排序");
		orderTypeText.add("最新发布");
		orderTypeText.add("距离最近");
		orderTypeText.add("价格最低");
		orderTypeText.add("价格最高");
		init();
	}

	private void init() {

		// 加载画面
		rlBg = (RelativeLayout) findViewById(R.id.rl_load);
		imgLoading = (ImageView) findViewById(R.id.img_loading);
		imgLoadNoData = (ImageView) findViewById(R.id.img_no_data);
		imgLoadFailure = (ImageView) findViewById(R.id.img_load_failure);
		// Tapping the failure image that onFailure shows brings back the loading image and retries
		// a full reload.
		imgLoadFailure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rlBg.setVisibility(View.VISIBLE);
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);

				mItems.clear();
				mAdapter.notifyDataSetChanged();

				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType, orderTypeSelected);
			}

		});

		Spinner category = (Spinner) findViewById(R.id.shand_category);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, shandCategoryStr);

		// 将adapter 添加到spinner中
		category.setAdapter(sAdapter);

		// 添加事件Spinner事件监听
		category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// arg2 indexes shandCategory directly because that list runs parallel to the
				// labels. A Spinner also reports its initial selection, so this listener issues
				// the screen's first load.
				categorySelected = shandCategory.get(arg2);

				mItems.clear();
				mAdapter.notifyDataSetChanged();

				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType, orderTypeSelected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Spinner secondHandSort = (Spinner) findViewById(R.id.shand_ordertype);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> shAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, orderTypeText);
		// 将adapter 添加到spinner中
		secondHandSort.setAdapter(shAdapter);
		// 添加事件Spinner事件监听
		/*
		 * @isSort,避免初次设置时页面自动刷新
		 */
		secondHandSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The first callback only sets isSort, so orderTypeSelected stays on SUGGEST until
				// the user actually picks a sort.
				if (isSort) {
					orderTypeSelected = orderType.get(arg2);
					mItems.clear();
					mAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					loadDummyDatas(loadType, orderTypeSelected);
				} else {
					isSort = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 处理刷新事件
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);

		// 设置数据adapter
		mAdapter = new SHandItemAdapter(this, mItems);
		mPullRefreshGridView.setAdapter(mAdapter);
		mAdapter.setListener(this);

		// 拉动刷新事件
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						mItems.clear();
						mAdapter.notifyDataSetChanged();

						loadType = ApiConfig.HTTP_RELOAD;
						loadDummyDatas(loadType, orderTypeSelected);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Nothing is cleared here: the next page is appended after the current
						// items, with mItems.size() as the offset.
						loadType = ApiConfig.HTTP_LOAD_MORE;
						loadDummyDatas(loadType, orderTypeSelected);

					}
				});
		// 发布，二手的
		Button sendBtn = (Button) findViewById(R.id.send_shand);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A userId of 0 is treated as not logged in: this screen closes and LoginActivity
				// opens with this class as the "activity" extra.
				if (gc.userId == 0) {
					finish();
					Intent i = new Intent(SHandListActivity.this,
							LoginActivity.class);
					i.putExtra("activity", SHandListActivity.class);
					startActivity(i);
				} else {
					Intent to = new Intent(SHandListActivity.this,
							SHandInputActivity.class);
					startActivity(to);
				}
			}
		});
		// 返回到最新
		Button backTopBtn = (Button) findViewById(R.id.shand_top);
		backTopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先清空列表
				mItems.clear();
				mAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType, orderTypeSelected);
			}
		});
		// navBar
		navBar = (NavigationBar) findViewById(R.id.title);
		navBar.setListener(new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 closes the screen; button 1 opens the community picker, whose result is
				// handled in onActivityResult under POSITION_COMMUNITY_CHANGE.
				if (which == 0) {
					finish();
				} else if (which == 1) {
					Intent to = new Intent(SHandListActivity.this,
							PositionCommunityChgActivity.class);
					to.putExtra("currentCommunity", community);
					startActivityForResult(to, Constant.POSITION_COMMUNITY_CHANGE);
				}
			}
		});
	}

	/**
	 * Builds request parameters from the current category, community, sort and position. Reload
	 * starts at offset 0 and clears the models, as its caller cleared the items. Load-more starts
	 * at mItems.size(), for example 20 items already shown gives an offset of 20 with
	 * CNT_PER_LOAD more. Any other load value sends nothing.
	 */
	private void loadDummyDatas(int load, String oType) {

		JSONObject dict = null;
		if (load == ApiConfig.HTTP_RELOAD) {
			mDatas.clear();
			dict = PostParams.getSecondHandsPosts(gc.userId,
					categorySelected.id, 0, ApiConfig.CNT_PER_LOAD,
					gc.positionId, communicyUidSelected,
					ApiConfig.MAX_SEARCH_DISTANCE, oType,
					(float) myPosition.lng, (float) myPosition.lat);
		} else if (load == ApiConfig.HTTP_LOAD_MORE) {
			dict = PostParams.getSecondHandsPosts(gc.userId,
					categorySelected.id, mItems.size(), ApiConfig.CNT_PER_LOAD,
					gc.positionId, communicyUidSelected,
					ApiConfig.MAX_SEARCH_DISTANCE, oType,
					(float) myPosition.lng, (float) myPosition.lat);
		}
		if (dict != null) {
			ApiClent.getSecondHands(dict, SHandListActivity.this);
		}

	}

	private SHandItem itemFromModel(SHandModel model) {
		SHandItem item = new SHandItem();
		// Null or empty pics fall back to the bundled default drawable; otherwise only the first
		// URL is URL-decoded and used, and if decoding throws, the item gets no picture at all.
		if (model.pics == null || model.pics.size() == 0) {
			item.setPicId(R.drawable.pic_item_default);
		} else {
			try {
				String imgsUrl = URLDecoder.decode(model.pics.get(0), "utf-8");
				item.setPic(imgsUrl);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("EE:" + e);
			}
		}
		item.setTitle(model.title);
		// The sell price is shown with the 元 suffix and the buy price as plain text.
		item.setPriceSell(String.format("%s元", model.sellPrice));
		item.setPriceBuy(String.format("%s", model.buyPrice));

		// Requires model.position and its community to be non-null.
		item.setDistrictName(model.position.community.name);
		item.setTimePass(model.uptime);

		return item;
	}

	/*
	 * @SHandItemAdapterListener,列表项点击事件
	 */
	@Override
	public void onItemClick(List<SHandItem> datas, int position) {
		if (gc.userId == 0) {
			finish();
			Intent i = new Intent(SHandListActivity.this, LoginActivity.class);
			i.putExtra("activity", SHandListActivity.class);
			startActivity(i);
		} else {

			// Only clicks from the list this activity owns are handled; position maps straight
			// into mDatas because both lists are filled in the same order.
			if (datas.equals(mItems)) {
				Intent intent = new Intent(SHandListActivity.this,
						SHandDetailActivity.class);
				intent.putExtra("shand", mDatas.get(position));
				startActivityForResult(intent, Constant.IS_OPRATING);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 如果是从详情画面返回的，不刷画面
		if (!isFromCommunity && isFirst == false) {
			mItems.clear();
			mAdapter.notifyDataSetChanged();
			loadType = ApiConfig.HTTP_RELOAD;
			loadDummyDatas(loadType, orderTypeSelected);
		}
		// Both flags are reset on every start, so a skipped reload applies to one return only.
		isFromCommunity = false;
		isFirst = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void back(View v) {
		finish();
	}

	public void publish(View v) {
		Intent intent = new Intent(this, SHandInputActivity.class);
		startActivity(intent);
	}

	public void notifyDataChange() {
		// 关闭下拉刷新
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread so the adapter refresh and ending the pull-to-refresh
				// indicator touch views there; it is called after both success and failure.
				mAdapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();
			}
		});
	}

	/**
	 * activityResult;
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, compared with the Constant values.
		if (resultCode == Constant.POSITION_COMMUNITY_CHANGE && data != null) {
			community = (CommunityModel) data
					.getSerializableExtra("community");
			// Set even when no community comes back, so the next onStart still skips its reload.
			isFromCommunity = true;
			if (community != null) {
				// A chosen community narrows requests to community.uid and reloads at once;
				// isFromCommunity then stops onStart from loading a second time.
				navBar.setTitleText(community.name + "");
				communicyUidSelected = community.uid;
				// 先清空列表
				mItems.clear();
				mAdapter.notifyDataSetChanged();

				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType, orderTypeSelected);
			}
		}
		// 从详情返回且未做操作时，不重新加载数据
		if (resultCode == Constant.IS_OPRATING && data != null) {
			// A missing extra defaults to true, which leaves the flag alone and lets the list
			// reload on the next start.
			boolean isOprating = data.getBooleanExtra("isOPrating", true);
			if (isOprating == false) {
				isFromCommunity = true;
			}
		}

	}

	/**
	 * Handled on the UI thread, where the grid's lists change, so mDatas and mItems stay
	 * index-aligned: models are appended after offset "of" (a reload cleared both when it was
	 * sent), and each gets its item.
	 */
	@Override
	public synchronized void onSuccess(final String method, final JSONArray data) {
		// A callback on another thread is reposted to the main looper and handled there, so the
		// lists change only on the thread the adapter reads them from.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onSuccess(method, data);
				}
			});
			return;
		}

		System.out.println("length::" + data.length());

		if (method.equals(ApiConfig.METHOD_GET_SECONDHANDS)) {

			int of = mDatas.size();
			for (int i = 0; i < data.length(); i++) {
				String theStr = "";
				try {
					theStr = data.getString(i);
					theStr = ApiClent.replaceArrayJsonStr(theStr);
					SHandModel sm = GsonObject.fromJsonStr(theStr,
							SHandModel.class);
					mDatas.add(sm);

				} catch (Exception e) {
					e.printStackTrace();
					Log.v(LOG_TAG, "err str(450-??):" + theStr);
					// A record that fails to parse is skipped; the rest of the page is shown.
					continue;
				}
			}

			// Example: with 20 models present, a page of 20 that has one bad record leaves mDatas
			// at 39, so 19 new items are built from mDatas[20..38].
			for (int i = 0; i < mDatas.size() - of; i++) {
				mItems.add(itemFromModel(mDatas.get(of + i)));
			}

			notifyDataChange();

			// This tests the total, not the new page: a load-more that returns nothing after
			// earlier pages keeps the grid visible, and only an empty reload shows the no-data
			// image.
			if (mDatas.size() != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rlBg.setVisibility(View.GONE);
					}
				});
			} else
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rlBg.setVisibility(View.VISIBLE);
						imgLoading.setVisibility(View.GONE);
						imgLoadFailure.setVisibility(View.GONE);
						imgLoadNoData.setVisibility(View.VISIBLE);
					}
				});
		}
	}

	@Override
	public void onFailure(String method, String message) {
		// Ends any pull-to-refresh in progress before showing the failure image, which becomes a
		// retry when tapped.
		notifyDataChange();

		// 网络无返回
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 如果服务错误，要给提示；
				rlBg.setVisibility(View.VISIBLE);
				imgLoading.setVisibility(View.GONE);
				imgLoadNoData.setVisibility(View.GONE);
				imgLoadFailure.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onError(String method, Exception e) {
		// An exception leads to the same failure screen, with its text passed as the message.
		onFailure(method, e.toString());
	}
}
