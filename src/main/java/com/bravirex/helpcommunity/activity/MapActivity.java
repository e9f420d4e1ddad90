/*
 * Shows nearby services for one category as markers on a map centred on the user's current
 * position, and can swap to the list screen. loadDatas requests servers through ApiClent on create
 * and on each refresh. onSuccess parses the reply and, on the UI thread, replaces mDatas and
 * redraws the markers. A marker click indexes into mDatas and opens the detail screen, or the
 * login screen when no user is signed in.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 地图上显示附近的服务，与 ServerListActivity 互相切换
 * "category"(SkillCategoryModel)、"isFromMain"(boolean) 同 ServerListActivity
 */
public class MapActivity extends BaseActivity implements ApiClent.ClientCallback {

	private Context context;
	private MapView mapView;
	private SkillCategoryModel category;
	private boolean isFromMain;
	/**
	 * Category id sent with each request, taken once from the "category" extra.
	 */
	private int orderCategoryId;
	private PositionModel myPosition;
	private List<SkillModel> mDatas = new ArrayList<SkillModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		context = this;
		myPosition = gc.getMyCurrentPosition();
		category = (SkillCategoryModel) getIntent().getSerializableExtra("category");
		isFromMain = getIntent().getBooleanExtra("isFromMain", false);
		// ServerListActivity 传来列表当前的分类（全部分类为空的分类，id 为 0）
		orderCategoryId = category.id;

		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				} else if (which == 2) {
					toList();
				}
			}
		});

		mapView = (MapView) findViewById(R.id.bmapView);
		// Centres on the position cached at creation; refreshes search around the same point.
		mapView.setCenter(myPosition.lat, myPosition.lng);
		mapView.setOnMarkerClickListener(new MapView.OnMarkerClickListener() {
			@Override
			public void onMarkerClick(int index) {
				// The marker index lines up with mDatas because onSuccess clears the markers and
				// adds one per list entry in list order.
				toDetail(mDatas.get(index));
			}
		});

		Button btnRefresh = (Button) findViewById(R.id.refresh_btn);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDatas();
			}
		});

		Button btnSend = (Button) findViewById(R.id.send_btn);
		// The button is hidden when the screen is opened from main, but its listener is still set.
		if (isFromMain) {
			btnSend.setVisibility(View.GONE);
		}
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, FastOrderActivity.class);
				i.putExtra("OrderContent", category);
				startActivity(i);
			}
		});

		loadDatas();
	}

	/**
	 * 向服务器获取附近服务（参数同 ServerListActivity 的首次加载）
	 */
	private void loadDatas() {
		// Asks for offset 0 and CNT_PER_LOAD items, with an empty keyword, the MAX_SEARCH_DISTANCE
		// radius and distance ordering. Longitude goes before latitude, and both are narrowed to
		// float.
		ApiClent.getServersNearby(PostParams.getServersNearbyPosts(gc.userId, orderCategoryId, 0, ApiConfig.CNT_PER_LOAD,
				gc.positionId, "", ApiConfig.MAX_SEARCH_DISTANCE, ApiConfig.ORDER_TYPE_DISTANCE,
				(float) myPosition.lng, (float) myPosition.lat), this);
	}

	/** 切换到列表 */
	private void toList() {
		Intent to = new Intent(this, ServerListActivity.class);
		to.putExtra("category", category);
		to.putExtra("isFromMain", isFromMain);
		startActivity(to);
		// Finishing keeps the map and list screens from stacking up as the user switches back and
		// forth.
		finish();
	}

	private void toDetail(SkillModel skill) {
		// userId 0 means no signed-in user. This screen closes, and LoginActivity receives its
		// class and category so it can reopen it.
		if (gc.userId == 0) {
			finish();
			Intent i = new Intent(context, LoginActivity.class);
			i.putExtra("activity", MapActivity.class);
			i.putExtra("category", category);
			startActivity(i);
		} else {
			Intent intent = new Intent(context, ServerDetailActivity.class);
			intent.putExtra("skill", skill);
			startActivity(intent);
		}
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_GET_SERVERS_NEARBY)) {
			final List<SkillModel> list = new ArrayList<SkillModel>();
			for (int i = 0; i < data.length(); i++) {
				try {
					// An entry that fails to parse is skipped, so list may be shorter than data;
					// markers are built from list, which keeps indices in step.
					String parseStr = ApiClent.replaceArrayJsonStr(data.getString(i));
					list.add(GsonObject.fromJsonStr(parseStr, SkillModel.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			runOnUiThread(new Runnable() {
				public void run() {
					// mDatas is replaced on the UI thread, the same thread that handles marker
					// clicks.
					mDatas = list;
					mapView.clearMarkers();
					for (SkillModel sm : mDatas) {
						mapView.addMarker(sm.position.lat, sm.position.lng, sm.category.text);
					}
					if (mDatas.size() == 0) {
						Toast.makeText(context, "附近暂无服务", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onFailure(String method, String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, "网络错误，加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onError(String method, Exception e) {
		// Errors reuse the failure toast; the message is not used.
		onFailure(method, null);
	}
}
