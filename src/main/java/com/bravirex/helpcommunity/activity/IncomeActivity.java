/*
 * Shows the current user's income records in a pull-to-refresh list and fetches them page by page
 * from the server. Pulling down, first opening and tapping the failure image all clear the shown
 * items and request from offset 0, while pulling up requests the next page. The request carries
 * its load type in a Bundle so that onSuccess knows whether to drop the stored models before
 * appending the parsed page. Parsed IncomeModel objects go into mDatas and are turned into
 * IncomeItem rows in mItems, which the adapter displays.
 */
package com.bravirex.helpcommunity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.IncomeAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.IncomeItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.IncomeModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeActivity extends BaseActivity implements ApiClent.ClientCallbackWithMark {
	private GlobalValue gc;
	private Context context;
	private UserModel me = new UserModel();
	/**
	 * Rows backed by the adapter, kept in the same order as mDatas, so a row at index k comes from
	 * mDatas.get(k).
	 */
	private List<IncomeItem> mItems = new ArrayList<IncomeItem>();
	private List<IncomeModel> mDatas = new ArrayList<IncomeModel>();
	private PullToRefreshListView listIncome;
	private IncomeAdapter mAdapter;
	
	private RelativeLayout rlBg;
	private ImageView imgLoading;
	private ImageView imgLoadNoData;
	private ImageView imgLoadFailure;
	
	/**
	 * Tells the request builder whether to start over or append, and is sent along in the mark
	 * Bundle.
	 */
	private int loadType = ApiConfig.HTTP_RELOAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate, so gc is already set when the base class runs.
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		me = gc.me;
		context = this;
		
		init();
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		loadType = ApiConfig.HTTP_RELOAD;
		loadDummyDatas(loadType);
	}
	
	private void init() {
		rlBg = (RelativeLayout) findViewById(R.id.rl_load);
		imgLoading = (ImageView) findViewById(R.id.img_loading);
		imgLoadNoData = (ImageView) findViewById(R.id.img_no_data);
		imgLoadFailure = (ImageView) findViewById(R.id.img_load_failure);
		// Tapping the failure image swaps it for the loading image and reloads from the start.
		imgLoadFailure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlBg.setVisibility(View.VISIBLE);
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				mItems.clear();
				mAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType);
			}
		});

		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 closes the screen; other buttons are ignored.
				if (which == 0)
					finish();
			}
		});
		listIncome = (PullToRefreshListView) findViewById(R.id.pull_refresh_list1);
		mAdapter = new IncomeAdapter(this, mItems);
		listIncome.setAdapter(mAdapter);

		listIncome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mItems.clear();
				mAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadType = ApiConfig.HTTP_LOAD_MORE;
				loadDummyDatas(loadType);
			}
		});
	}

	/**
	 * A reload asks for CNT_PER_LOAD records from offset 0; load more uses the current row count
	 * as the offset, so with 20 rows shown the next request starts at 20. Any other type builds no
	 * params and sends nothing.
	 */
	private void loadDummyDatas(int load) {
		JSONObject params = null;
		Bundle marks = new Bundle();
		marks.putInt("loadType", load);

		if (load == ApiConfig.HTTP_RELOAD) {
			params = PostParams.getUserInComePosts(gc.userId, 0, ApiConfig.CNT_PER_LOAD);
		} else if (load == ApiConfig.HTTP_LOAD_MORE) {
			params = PostParams.getUserInComePosts(gc.userId, mItems.size(), ApiConfig.CNT_PER_LOAD);
		}
		if (params != null) {
			ApiClent.getUserInCome(params, marks, this);
		}
	}

	private IncomeItem itemFromModel(IncomeModel im) {
		IncomeItem item = new IncomeItem();
		// The fee is divided by 100, so 1250 becomes 12.5.
		item.setCash((float)(im.transaction_fee / 100.0));
		item.setTime(im.uptime);
		item.setOrderId(im.squeue);
		return item;
	}

	/**
	 * Adapter refresh and the end of the pull-to-refresh spinner are posted to the UI thread.
	 */
	public void notifyDataChange() {
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
					listIncome.onRefreshComplete();
				}
			});
		}
	}
	
	@Override
	public void onSuccess(String method, Bundle mark, JSONArray data) {
		int orderLoadType = mark.getInt("loadType");
		// Only the models are cleared here; callers clear mItems before sending a reload.
		if (orderLoadType == ApiConfig.HTTP_RELOAD) 
			mDatas.clear();
		// Marks where this response's models begin, so the loop below converts only the new ones.
		int startIndex = mDatas.size();
		IncomeModel model;
		for (int i = 0; i < data.length(); i++) {
			try {
				String parseStr = data.getString(i);
				parseStr = ApiClent.replaceArrayJsonStr(parseStr);
				model = GsonObject.fromJsonStr(parseStr, IncomeModel.class);
				mDatas.add(model);
			} catch (Exception e) {
				e.printStackTrace();
				// One bad entry stops the whole response: models parsed before it stay in mDatas,
				// but no rows are added and the spinner is not completed.
				return;
			}
		}
		
		for (int i = 0; i < data.length(); i++) {
			mItems.add(itemFromModel(mDatas.get(startIndex + i)));
		}
		notifyDataChange();
		
		// The overlay is hidden once any model is stored; with none, the no-data image is shown. A
		// load-more page with no results leaves earlier data in place, so it still hides the
		// overlay.
		if (mDatas.size() != 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rlBg.setVisibility(View.GONE);
				}
			});
		} else {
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
	public void onFailure(String method, Bundle mark, String message) {
		
	}

	@Override
	public void onError(String method, Bundle mark, Exception e) {
	}

}
