/*
 * Shows the user's collected skills in a pull-to-refresh list, filtered by a category spinner, and
 * lets the user tick and remove entries in an edit mode. Every load goes through loadDummyDatas,
 * whose request carries its load type in a Bundle mark. onSuccess with a mark parses the JSON
 * reply into SkillModel entries in mDatas and builds matching SkillCollectItem rows in mItems, the
 * list the adapter shows. mDatas and mItems share indices, so a list position selects both a row
 * and its model. Removals send one request per ticked position, and the replies are counted in the
 * mark-less onSuccess before the list is reloaded.
 */
package com.bravirex.helpcommunity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.SkillCollectItemAdapter;
import com.bravirex.helpcommunity.adapter.SkillCollectItemAdapter.Holder;
import com.bravirex.helpcommunity.adapter.SkillCollectItemAdapter.SkillCollectItemAdapterListener;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiClent.ClientCallback;
import com.bravirex.helpcommunity.api.ApiClent.ClientCallbackWithMark;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.SkillCollectItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NavigationBar.NavigationBarListener;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectActivity extends NoTitleBarActivity implements ClientCallback, ClientCallbackWithMark, SkillCollectItemAdapterListener{
	/**
	 * Rows the adapter displays; entry i is built from mDatas entry i, so both lists have to grow
	 * and be cleared together.
	 */
	private List<SkillCollectItem> mItems = new ArrayList<SkillCollectItem>();
	/**
	 * Parsed models behind the rows. List positions and selectedPositions index into it, and its
	 * size is returned as skillNum.
	 */
	private List<SkillModel> mDatas = new ArrayList<SkillModel>();
	private SkillCollectItemAdapter mAdapter;
	private PullToRefreshListView listCollect;
	private Context context;
	private NavigationBar nav;
	/**
	 * Load type of the latest request; handlers reuse it to decide whether the next reload shows
	 * selection buttons (HTTP_RELOAD_EDIT) or not.
	 */
	private int loadType = ApiConfig.HTTP_RELOAD;
	private List<String> categoryStr = new ArrayList<String>();
	/**
	 * Category filter sent with each load; 0 stands for the spinner's first, all-categories entry.
	 */
	private int categorySelectedId;
	private SkillCategoryModel categorySelected= new SkillCategoryModel();
	private GlobalValue gc;
    private RelativeLayout rlDelete;
    private boolean isEdit = false;
	private ImageView imgChoose;
	private ImageView imgChooseNo;
	private RelativeLayout rlBg ;
	private ImageView imgLoading ;
	private ImageView imgLoadNoData;
	private ImageView imgLoadFailure ;		
	/**
	 * Counts removal replies with res 0 in the current batch and is compared against
	 * selectedPositions.size() to tell when the batch is done.
	 */
	private int deleteNum = 0;
	private RelativeLayout rlChooseAll;
	/**
	 * List positions ticked in edit mode, in the order they were ticked.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	protected static final int PERSON_FAVOURITE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		context = this;
		
		mAdapter = new SkillCollectItemAdapter(this,mItems);
		//初始化数据
		categoryStr.add("全部分类");
		// The all-categories entry comes first and is followed by each category's parent text, so
		// every spinner index is one ahead of its gc.categories index.
		for (int i = 0; i < gc.categories.size(); i++) {
			Map<String, Object> category = gc.categories.get(i);
			SkillCategoryModel sm = (SkillCategoryModel)category.get("parent");
			categoryStr.add(sm.text);
		}
		// No load starts here directly; the first one comes from the spinner reporting its initial
		// selection of index 0.
		init();
		nav = (NavigationBar)findViewById(R.id.title);
		nav.setListener(new NavigationBarListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 leaves the screen and returns the number of collected skills, the same
				// way onBackPressed does.
				if (which == 0) {
					Intent intent = new Intent();
					intent.putExtra("skillNum", mDatas.size());
					setResult(PERSON_FAVOURITE,intent);
					finish();
				}
				if (which == 2) {
					// A visible rlDelete is what marks edit mode here. Leaving edit mode clears
					// the rows and reloads them without selection buttons.
					if (rlDelete.getVisibility() == View.VISIBLE) {
						isEdit = false;
						nav.setRightText("编辑");
						rlDelete.setVisibility(View.GONE);
						mItems.clear();
						mAdapter.notifyDataSetChanged();
						loadType = ApiConfig.HTTP_RELOAD;
						loadDummyDatas(loadType,categorySelectedId);
					}else {
						isEdit = true;
						// Edit mode opens only when at least one model is held. The
						// HTTP_RELOAD_EDIT reload rebuilds every row with its selection button
						// shown.
						if (mDatas.size()>0) {
							nav.setRightText("取消");
							rlDelete.setVisibility(View.VISIBLE);
							// A new edit starts with nothing selected.
							selectedPositions.clear();
							mAdapter.setAll(false);
							imgChoose.setVisibility(View.GONE);
							mItems.clear();
							mAdapter.notifyDataSetChanged();
							loadType = ApiConfig.HTTP_RELOAD_EDIT;
							loadDummyDatas(loadType,categorySelectedId);
						}else {
							showToast("您还没有收藏技能");
						}

					}
					//编辑点击事件
				}
			}
		});
	}
	
	private void init() {
		////没有数据或加载失败图标显示
		rlBg = (RelativeLayout)findViewById(R.id.rl_load);
		imgLoading = (ImageView)findViewById(R.id.img_loading);
		imgLoadNoData = (ImageView)findViewById(R.id.img_no_data);
		imgLoadFailure= (ImageView)findViewById(R.id.img_load_failure);
		imgLoadFailure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retries after a failed load: it shows the loading image again and reloads from
				// offset 0.
				rlBg.setVisibility(View.VISIBLE);
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				mItems.clear();
				mAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType,categorySelectedId);
			}
		});
		////种类(下拉列表)
		Spinner category = (Spinner)findViewById(R.id.skill_category);
		final ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,categoryStr);
		category.setAdapter(sAdapter);
		category.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				// Index 0 is the all entry; other indices are shifted down by one, e.g. spinner
				// index 3 reads gc.categories.get(2).
				if (index == 0) {
					categorySelectedId = 0;
				}else {
					Map<String, Object> dict = gc.categories.get(index-1);
					categorySelected= (SkillCategoryModel) dict.get("parent");
					categorySelectedId = categorySelected.id;
				}
				mItems.clear();
				mAdapter.notifyDataSetChanged();
				// Reuses the current loadType, so a selection made while in edit mode reloads with
				// the selection buttons shown. After a load-more it reloads, so mDatas is replaced.
				if (loadType == ApiConfig.HTTP_LOAD_MORE) {
					loadType = ApiConfig.HTTP_RELOAD;
				}
				loadDummyDatas(loadType,categorySelectedId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		////加载列表数据
		listCollect = (PullToRefreshListView)findViewById(R.id.pull_refresh_list1);
		rlDelete = (RelativeLayout)findViewById(R.id.rl_delete);
		listCollect.setAdapter(mAdapter);
		mAdapter.setListener(this);
		listCollect.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts from offset 0 and keeps the current edit state of the
				// rows.
				if (isEdit) {
					mItems.clear();
					mAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD_EDIT;
					loadDummyDatas(loadType,categorySelectedId);
				}else {
					mItems.clear();
					mAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					loadDummyDatas(loadType,categorySelectedId);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isEdit) {
					// In edit mode a pull-up does a full reload instead of paging, so the
					// selection indices in selectedPositions keep referring to a list that starts at 0.
					mItems.clear();
					mAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD_EDIT;
					loadDummyDatas(loadType,categorySelectedId);
				}else {
					// keep the loaded items; their count is the offset of the next page
					loadType = ApiConfig.HTTP_LOAD_MORE;
					loadDummyDatas(loadType,categorySelectedId);
				}
			}
		});
		//删除按钮
		Button btnDelete = (Button)findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Nothing happens when no position is ticked.
				if (selectedPositions.size()>0) {
					for (int i = 0; i < selectedPositions.size(); i++) {
						// selectedPositions holds positions into mDatas, not skill ids. Positions are only
						// valid while mDatas keeps the order it had when the items were selected.
						int skillId = mDatas.get(selectedPositions.get(i)).id;
						JSONObject dict = PostParams.removeSkillFromCollectionPosts(gc.userId, skillId);
						ApiClent.removeSkillFromCollection(dict, CollectActivity.this);
					}
					//如果选中的全部收藏都删除,重置nav,adapter,并清空data;list在删除回复全部返回后清空
					if (selectedPositions.size() == mDatas.size()) {
						mItems.clear();
						mAdapter.notifyDataSetChanged();
						nav.setRightText("编辑");
						rlDelete.setVisibility(View.GONE);
						mDatas.clear();
					}
				}
			}
		});
		//全选按钮
		rlChooseAll=(RelativeLayout)findViewById(R.id.rl_choose_all);
		imgChoose= (ImageView)findViewById(R.id.choose_all);
		imgChooseNo= (ImageView)findViewById(R.id.choose_all_no);
		rlChooseAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//设置选中状态全选,并把所有item加入到list中
				if (imgChoose.getVisibility() == View.GONE) {
					imgChoose.setVisibility(View.VISIBLE);
					mAdapter.setAll(true);
					mAdapter.notifyDataSetChanged();
					selectedPositions.clear();
					for (int i = 0; i < mDatas.size(); i++) {
						selectedPositions.add(i);
					}
					
				}else if (imgChoose.getVisibility() == View.VISIBLE) {
					imgChoose.setVisibility(View.GONE);
					// Turning it off clears the row marks and selectedPositions, except when
					// exactly one fewer than all models is ticked, e.g. 4 of 5, where both are
					// left as they are.
					if (selectedPositions.size() != mDatas.size()-1) {
						mAdapter.setAll(false);
						mAdapter.notifyDataSetChanged();
						selectedPositions.clear();
					}
				}
			}
		});

	}
	
	

	/**
	 * 加载收藏技能列表
	 * @param load 加载方式
	 * @param catoryId 种类id
	 */
	private void loadDummyDatas(int load,int catoryId) {
		// params stays null for any load type other than the three handled here, and then no
		// request is sent.
		JSONObject params = null;
		Bundle marks = new Bundle();
		// The load type travels with the request in the mark, so onSuccess merges the reply by the
		// type it was sent with, even if loadType has changed since.
		marks.putInt("loadType", load);
		if (load == ApiConfig.HTTP_RELOAD || load == ApiConfig.HTTP_RELOAD_EDIT) {
			params = PostParams.getUserSkillCollectionPosts(gc.userId, catoryId, 0, ApiConfig.CNT_PER_LOAD);
		} else if (load == ApiConfig.HTTP_LOAD_MORE) {
			// The paging offset is the number of rows already shown; with 20 rows loaded, the next
			// page starts at 20.
			params = PostParams.getUserSkillCollectionPosts(gc.userId, catoryId, mItems.size(), ApiConfig.CNT_PER_LOAD);
		}
		if (params != null) {
			ApiClent.getUserSkillCollection(params, marks, this);
		}
	}
	/**
	 * SkillModel转化为SkillCollectItem
	 * @param show 是否显示选择按钮
	 */
	private SkillCollectItem itemFromModel(SkillModel sM,boolean show) {
		SkillCollectItem cI = new SkillCollectItem();
		cI.setContent(sM.desc);
		// Finds the parent category by id to label the row "parent/child". If several parents
		// match, the last one wins; if none matches, the category label is left unset.
		for (int i = 0; i < gc.categories.size(); i++) {
			Map<String, Object> category = gc.categories.get(i);
			SkillCategoryModel parent = (SkillCategoryModel)category.get("parent");
			if (parent.id == sM.category.parentId) {
				cI.setCatory(parent.text+"/"+sM.category.text);
			}
		}
		cI.setShow(show);
		return cI;
	}
	
	/**
	 * 刷新收藏列表
	 */
	public void notifyDataChange() {
		// Goes through runOnUiThread, which runs the task at once when already on the UI thread.
		// It also ends the pull-to-refresh animation after both success and failure replies.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					listCollect.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onSuccess(String method, Bundle mark, JSONArray data) {
		int orderLoadType = mark.getInt("loadType");

		// Reloads replace all models; load-more replies are appended after the current ones.
		if (orderLoadType == ApiConfig.HTTP_RELOAD || orderLoadType == ApiConfig.HTTP_RELOAD_EDIT) {
			mDatas.clear();
		}
		// Index of this reply's first model. With 20 models already held, rows are built from
		// mDatas.get(20) onward.
		int of = mDatas.size();
		for (int i = 0; i < data.length(); i++) {
			try {
				String parseStr = data.getString(i);
				parseStr = ApiClent.replaceArrayJsonStr(parseStr);
				SkillModel cm = GsonObject
						.fromJsonStr(parseStr, SkillModel.class);
				mDatas.add(cm);
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure this reply's rows are taken out of mDatas again, so it keeps
				// matching mItems, and the reply is shown as a failure.
				mDatas.subList(of, mDatas.size()).clear();
				onFailure(method, mark, e.getMessage());
				return;
			}
		}
		//普通加载时,不显示按钮
		if (orderLoadType == ApiConfig.HTTP_RELOAD_EDIT) {
			for (int i = 0; i < data.length(); i++) {
				mItems.add(itemFromModel(mDatas.get(of+i),true));
			}
		}else {
			for (int i = 0; i < data.length(); i++) {
				mItems.add(itemFromModel(mDatas.get(of+i),false));
			}
		}
		notifyDataChange();
		// If no models are held after the merge, the no-data image is shown; otherwise the loading
		// overlay is hidden.
		if (mDatas.size() != 0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					rlBg.setVisibility(View.GONE);
					
				}
			});
		}else {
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
		// Rows already in mItems stay in place; only the overlay switches to the failure image,
		// whose click retries from offset 0.
		notifyDataChange();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 设置load_failure页面为显示,
				rlBg.setVisibility(View.VISIBLE);
				imgLoading.setVisibility(View.GONE);
				imgLoadNoData.setVisibility(View.GONE);
				imgLoadFailure.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onError(String method, Bundle mark, Exception e) {
		// Client-side exceptions are shown the same way as server failures.
		onFailure(method, mark, e.getMessage());
	}

	@Override
	public void onItemClick(List<SkillCollectItem> datas, View v, int position) {
		//如果处于不可编辑状态,直接跳到介绍页面
		if (rlDelete.getVisibility() == View.VISIBLE) {
			// In edit mode a click toggles the row's tick through the view holder's two images and
			// updates selectedPositions and the select-all image to match.
			Holder  holder = (Holder) v.getTag();
			if (holder.checkChoose.getVisibility() != View.GONE) {
				holder.checkChoose.setVisibility(View.GONE);
				holder.checkChooseNo.setVisibility(View.VISIBLE);
				for (int i = 0; i < selectedPositions.size(); i++) {
					// Removing inside the forward loop shifts later entries down, so the element
					// right after a removed one is not checked in this pass.
					if (selectedPositions.get(i) == position) {
						selectedPositions.remove(i);
					}
				}
				// After any untick, not every model is ticked, so the select-all image is hidden.
				if (selectedPositions.size() < mDatas.size()) {
					imgChoose.setVisibility(View.GONE);
				}
			}else {
				holder.checkChoose.setVisibility(View.VISIBLE);
				holder.checkChooseNo.setVisibility(View.GONE);
				selectedPositions.add(position);
				// Ticking the last unticked row, e.g. the third of three, turns the select-all
				// image on.
				if (selectedPositions.size() == mDatas.size()) {
					imgChoose.setVisibility(View.VISIBLE);
				}
				
			}
		}else {
			Intent i = new Intent(context,ServerDetailActivity.class);
			// Outside edit mode, the model at the same position is passed to the detail screen,
			// which depends on mItems and mDatas sharing indices.
			i.putExtra("skill", mDatas.get(position));
			startActivity(i);
		}

	}
	/***************************以下为删除操作****************************/
	private void showToast(final String text) {
		// Posted to the UI thread, so the reply callbacks that call it can use it as well.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT)
						.show();

			}
		});
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		// Handles removal replies. The first array element is parsed into an UpdateResModel, and a
		// res of 0 counts as a success; parse errors are only printed.
		UpdateResModel res = new UpdateResModel();
		try {
			res = GsonObject.fromJsonStr(data.getString(0),
					UpdateResModel.class);
			if (res.res == 0) {
				deleteNum++;
				// Each removal request answers separately; the list is refreshed only when the
				// count of successful answers reaches the number of selected positions. A request
				// that fails or returns res other than 0 keeps deleteNum below selectedPositions.size(), and
				// the counter is not reset in that case.
				if (deleteNum == selectedPositions.size()) {
					//正常时输出
					showToast("取消收藏");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							//如果list小于全部数量,重新刷新列表
							if (selectedPositions.size() < mDatas.size()) {
								mItems.clear();
								mDatas.clear();
								loadType = ApiConfig.HTTP_RELOAD_EDIT;
								loadDummyDatas(loadType,categorySelectedId);
								mAdapter.notifyDataSetChanged();
							}
							// Clearing the selection and the counter here readies the next removal
							// batch.
							selectedPositions.clear();
							deleteNum = 0;
						}
					});
				}
				//异常状态暂无
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 服务器返回错误信息
	 */
	@Override
	public void onFailure(String method, String message) {
		// Removal failures only print a marker and change no screen state.
		System.out.println("E:Failure");
	}

	/**
	 * 客户端错误(比如解析错误)
	 */
	@Override
	public void onError(String method, Exception e) {
		// Client-side errors on removal are likewise only printed.
		System.out.println("E:Error");
	}
	
	@Override
	public void onBackPressed() {
		// Back returns the current model count as skillNum with result code PERSON_FAVOURITE,
		// matching the navigation back button.
		Intent intent = new Intent();
		intent.putExtra("skillNum", mDatas.size());
		setResult(PERSON_FAVOURITE,intent);
		finish();
	}

}
