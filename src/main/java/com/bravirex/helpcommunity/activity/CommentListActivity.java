/*
 * Shows a paged, pull-to-refresh list of comments for a user and category. Every request goes
 * through loadDummyDatas, which puts its load type in a Bundle that onSuccess reads back from its
 * mark argument. That tells the reply whether it restarts the list or appends a page. mDatas holds
 * parsed CommentModel objects and mItems holds the CommentItem rows the adapter shows, and each
 * success appends to both in the same order. An overlay, rlBg, shows a loading, empty or failure
 * image, and tapping the failure image reloads from the first page.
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
import com.bravirex.helpcommunity.adapter.CommentItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.CommentItem;
import com.bravirex.helpcommunity.user.model.CommentModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements ApiClent.ClientCallbackWithMark, CommentItemAdapter.CommentItemAdapterListener{

	private Context context;
	private PullToRefreshListView listComment;
	private CommentItemAdapter mAdapter;

	private int toUserId;
	private int categoryId;
	private ImageView imgLoading;
	private ImageView imgLoadNoData;
	private ImageView imgLoadFailure;
	/**
	 * Replies use the load type stored in their mark, not this field, so a later request changing
	 * the field does not alter how an earlier reply is handled.
	 */
	private int loadType = ApiConfig.HTTP_RELOAD;
	private RelativeLayout rlBg;

	private List<CommentModel> mDatas = new ArrayList<CommentModel>();
	private List<CommentItem> mItems = new ArrayList<CommentItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		context = this;
		toUserId = this.getIntent().getIntExtra("toUserId", 0);
		categoryId = this.getIntent().getIntExtra("categoryId", 0);
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.title);
		navigationBar.setListener(new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0)
					finish();
			}
		});

		// init must run first because it creates mAdapter, which the next lines use.
		init();
		
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		loadType = ApiConfig.HTTP_RELOAD;
		loadDummyDatas(loadType);
	}

	private void init() {
		rlBg = (RelativeLayout)findViewById(R.id.rl_load);
		
		imgLoading = (ImageView)findViewById(R.id.img_loading);
		imgLoadNoData = (ImageView)findViewById(R.id.img_no_data);
		imgLoadFailure = (ImageView)findViewById(R.id.img_load_failure);
		
		imgLoadFailure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Brings back the overlay with the loading image while the retry runs.
				rlBg.setVisibility(View.VISIBLE);
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				
				mItems.clear();
				mAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType);
			}
		});
		
		listComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list1);
		mAdapter = new CommentItemAdapter(CommentListActivity.this, mItems);
		listComment.setAdapter(mAdapter);
		mAdapter.setListener(this);

		listComment
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mItems.clear();
						mAdapter.notifyDataSetChanged();
						loadType = ApiConfig.HTTP_RELOAD;
						loadDummyDatas(loadType);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// keep the loaded items; their count is the offset of the next page
						loadType = ApiConfig.HTTP_LOAD_MORE;
						loadDummyDatas(loadType);
					}
				});
	}

	/**
	 * HTTP_RELOAD requests from offset 0, and HTTP_LOAD_MORE from offset mItems.size(): with 20
	 * rows shown, the next page starts at 20. Both ask for CNT_PER_LOAD items, and any other load
	 * value builds no params and sends nothing.
	 */
	private void loadDummyDatas(int load) {
		JSONObject params = null;
		Bundle marks = new Bundle();
		marks.putInt("loadType", load);
		if (load == ApiConfig.HTTP_RELOAD) {
			params = PostParams.getCategoryCommentPosts(toUserId, categoryId, 0,
					ApiConfig.CNT_PER_LOAD);

		} else if (load == ApiConfig.HTTP_LOAD_MORE) {
			params = PostParams.getCategoryCommentPosts(toUserId, categoryId, mItems
					.size(), ApiConfig.CNT_PER_LOAD);
		}
		if (params != null) {
			ApiClent.getCategoryComment(params, marks, this);
		}
	}
	
	private CommentItem itemFromModel(CommentModel cmM) {
		CommentItem item     = new CommentItem();
		// Each model must carry a commenter, since its name is read directly.
		item.setNickName(cmM.commenter.name);
		item.setTime(cmM.uptime);
		// point is doubled and truncated to int: 2.5 becomes 5 and 3.0 becomes 6.
		item.setPoint((int)(cmM.point*2));
		item.setText(cmM.text);
		return item;
	}
	
	/**
	 * Does nothing while context is null, which it stays until onCreate sets it.
	 */
	public void notifyDataChange(){
		if(context != null){
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					listComment.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onItemClick(List<CommentItem> datas, int position) {
		
	}

	@Override
	public void onSuccess(String method, Bundle mark, JSONArray data) {
		// On reload only mDatas is cleared here; mItems was already cleared before the request was
		// sent.
		int orderLoadType = mark.getInt("loadType");
		if(orderLoadType == ApiConfig.HTTP_RELOAD)
			mDatas.clear();
		
		// oldSize marks where this reply's models begin in mDatas.
		int oldSize = mDatas.size();
		// If any element fails to parse, this reply's models are taken out of mDatas again, so it
		// keeps matching mItems, and the reply is shown as a failure.
		for (int i = 0; i < data.length(); i++) {
			try {
				// Each element is a JSON string passed through replaceArrayJsonStr before Gson
				// parses it.
				String parseStr = data.getString(i);
				parseStr = ApiClent.replaceArrayJsonStr(parseStr);
		
				CommentModel model   = GsonObject.fromJsonStr(parseStr, CommentModel.class);
				mDatas.add(model);
			} catch (Exception e) {
				e.printStackTrace();
				mDatas.subList(oldSize, mDatas.size()).clear();
				onFailure(method, mark, e.getMessage());
				return;
			}
		}
		// Adds rows only for this reply's models: with oldSize 10 and 5 elements, mDatas entries
		// 10 to 14 are appended to mItems.
		for(int i=0; i<data.length(); i++)
			mItems.add(itemFromModel(mDatas.get(oldSize + i)));
		
		this.notifyDataChange();
		
		// The overlay hides whenever any comment is held, so an empty later page keeps the list
		// visible; the no-data image shows only when the total is zero.
		if(mDatas.size() != 0){
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					rlBg.setVisibility(View.GONE);
				}
			});
		} else {
			this.runOnUiThread(new Runnable() {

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
		// Callbacks may arrive off the UI thread, so the refresh is ended through notifyDataChange.
		notifyDataChange();
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Shows the failure image, whose tap handler in init starts a full reload.
				rlBg.setVisibility(View.VISIBLE);
				imgLoading.setVisibility(View.GONE);
				imgLoadNoData.setVisibility(View.GONE);
				imgLoadFailure.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onError(String method, Bundle mark, Exception e) {
		// Errors follow the failure path, using the exception's message.
		onFailure(method, mark, e.getMessage());
	}

}
