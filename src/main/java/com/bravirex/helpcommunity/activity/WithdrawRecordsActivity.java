/*
 * Shows the current user's withdrawal records in a pull-to-refresh list that pages through the
 * server. Each request goes through loadDummyDatas, which tags it with its load type in a Bundle.
 * onSuccess reads that tag back to decide whether to restart the parsed WithdrawModel list or
 * append to it. It then turns the new models into WithdrawItem rows in mItems and refreshes the
 * adapter and the loading overlay on the UI thread. A reload starts on create, on a tap of the
 * failure image and on a pull down, while a pull up requests the next page.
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
import com.bravirex.helpcommunity.adapter.WithdrawItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.WithdrawItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.user.model.WithdrawModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawRecordsActivity extends NoTitleBarActivity implements
		ApiClent.ClientCallbackWithMark, WithdrawItemAdapter.WithdrawItemAdapterListener {
	/**
	 * GlobalValue singleton; it supplies the signed-in user copied into me and the userId sent
	 * with every request.
	 */
	private GlobalValue gc;
	private UserModel me = new UserModel();
	private PullToRefreshListView listWithdraw;
	private WithdrawItemAdapter mAdapter;
	/**
	 * Rows handed to the adapter; its size is the offset sent with the next load-more request.
	 */
	private List<WithdrawItem> mItems = new ArrayList<WithdrawItem>();
	private Context context;
	private ImageView imgLoadFailure, imgLoading,
	imgLoadNoData;
	private RelativeLayout rlBg;
	/**
	 * Parsed server models in arrival order; onSuccess reads this reply's models from the list's
	 * previous size onward.
	 */
	private List<WithdrawModel> mDatas = new ArrayList<WithdrawModel>();
	private int loadType = ApiConfig.HTTP_RELOAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_records);
		me = gc.me;
		context = this;
		// init must run before the next two lines, because it creates mAdapter.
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
		imgLoadFailure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				rlBg.setVisibility(View.VISIBLE);
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				mItems.clear();
				mAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType);
			}
		});
		NavigationBar nav = (NavigationBar) this.findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {

			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		});
		listWithdraw = (PullToRefreshListView) findViewById(R.id.pull_refresh_list1);
		mAdapter = new WithdrawItemAdapter(this, mItems);
		listWithdraw.setAdapter(mAdapter);
		mAdapter.setListener(WithdrawRecordsActivity.this);
		listWithdraw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mItems.clear();
				mAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// keep the loaded items so the next page starts after them
				loadType = ApiConfig.HTTP_LOAD_MORE;
				loadDummyDatas(loadType);
			}
		});
	}

	/**
	 * Builds the request for one page of ApiConfig.CNT_PER_LOAD records: a reload asks from offset
	 * 0 and a load-more asks from mItems.size(), so with 20 rows shown the next page starts at
	 * offset 20. The load type travels in the marks Bundle so onSuccess can tell the replies
	 * apart; any other value builds no params and sends nothing.
	 */
	private void loadDummyDatas(int load) {
		JSONObject params = null;
		Bundle marks = new Bundle();
		marks.putInt("loadType", load);
		if (load == ApiConfig.HTTP_RELOAD) {
			params = PostParams.payGetPayWithDraws(gc.userId, me.cash, 0,
					ApiConfig.CNT_PER_LOAD);
		} else if (load == ApiConfig.HTTP_LOAD_MORE) {
			params = PostParams.payGetPayWithDraws(gc.userId, me.cash, mItems.size(),
					ApiConfig.CNT_PER_LOAD);
		}
		if (params != null)
			ApiClent.payGetPayWithDraws(params, marks, this);
	}
	private WithdrawItem itemFromModel(WithdrawModel model){
		WithdrawItem item = new WithdrawItem();
		item.setCash(model.cash);
		item.setTime(model.uptime);
		return item;
	}
	@Override
	public void onItemClick(List<WithdrawItem> datas, int position) {
        
	}

	/**
	 * Posts through runOnUiThread so the adapter refresh and the end of the pull animation run on
	 * the main thread; does nothing until onCreate has set context.
	 */
	public void notifyDataChange() {
		if (context != null)
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
					listWithdraw.onRefreshComplete();
				}
			});
	}
	@Override
	public void onSuccess(String method, Bundle mark, JSONArray data) {
		// Tag set in loadDummyDatas: a reload reply replaces the earlier models, and a load-more
		// reply appends to them.
		int orderLoadType = mark.getInt("loadType");
		if (orderLoadType == ApiConfig.HTTP_RELOAD) {

			mDatas.clear();
		}
		// Index where this reply's models begin in mDatas, so that only the new ones are converted
		// below.
		int oldSize = mDatas.size();
		for (int i = 0; i < data.length(); i++) {
			try {
				String parseStr = data.getString(i);
				parseStr = ApiClent.replaceArrayJsonStr(parseStr);

				WithdrawModel wm = GsonObject.fromJsonStr(parseStr,
						WithdrawModel.class);
				mDatas.add(wm);

			} catch (Exception e) {
				e.printStackTrace();
				// One element that cannot be parsed ends the handler here, before any row of this
				// reply reaches mItems or the views are refreshed.
				return;
			}
		}
		// Converts exactly the data.length() models just appended; with 20 models held and 10
		// arriving, entries 20 through 29 become rows.
		for (int i = 0; i < data.length(); i++) {
			mItems.add(itemFromModel(mDatas.get(oldSize+i)));
		}
		notifyDataChange();
		// Any loaded record hides the loading overlay; an empty model list shows the no-data image
		// instead.
		if (mDatas.size() != 0)
			runOnUiThread(new Runnable() {

				public void run() {
					rlBg.setVisibility(View.GONE);
				}
			});
		else {
			runOnUiThread(new Runnable() {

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
