/*
 * Shows other users' open broadcast needs in a pull-to-refresh list, loaded one page at a time,
 * and lets a signed-in user grab one after confirming. Each page comes back through the marked
 * callback. Its rows are parsed into NeedModel objects in mDatasBroadcast, and a display NeedItem
 * is built for each new model in mItemsBroadcast. Grabbing sends an order update through the
 * unmarked callback, and a success reloads from the first page. onResume runs that reload too, so
 * the first load happens there. A result from the detail screen can skip the next reload.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.NeedItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.model.NeedItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists open broadcast needs from other users and lets a signed-in user grab one. The list
 * callbacks carry a Bundle with "listType" and "loadType"; each response's page is appended, as
 * a reload emptied the list when it was sent.
 */
public class NearbyOrderActivity extends BaseActivity implements NeedItemAdapter.NeedItemAdapterListener, ApiClent.ClientCallbackWithMark, ApiClent.ClientCallback{

	private Context context;
	private RelativeLayout rlBg;
	private ImageView imgLoading;
	private ImageView imgLoadNoData;
	private ImageView imgLoadFailure;
	private NeedItemAdapter mAdapterBroadcast;
	private PullToRefreshListView listBroadcast;

	/**
	 * Display rows. Index i here matches index i of mDatasBroadcast, because rows are built only
	 * from models appended in the same callback and both lists are cleared on reload. Clicks rely
	 * on this when they look up the model by position.
	 */
	private List<NeedItem> mItemsBroadcast = new ArrayList<>();
	private List<NeedModel> mDatasBroadcast = new ArrayList<>();
	
	/**
	 * Counts raw rows received from the server, including own rows that were hidden and rows that
	 * failed to parse, so the next page starts after all of them.
	 */
	private int mDatasBroadcastOffset;
	
	@SuppressWarnings("unused")
	private String LOG_TAG = "helpcommunity";
	
	/**
	 * The only list type used; it is sent in the request marks and read back, but no code branches
	 * on it.
	 */
	private final int NEED_LIST_TYPE_BROADCAST = 1;
	private int listType = NEED_LIST_TYPE_BROADCAST;
	private int loadType = ApiConfig.HTTP_RELOAD;
	private SkillCategoryModel category = new SkillCategoryModel();
	
	private int skillId;
	/**
	 * When true, onResume reloads the list; a detail-screen result can set it false to skip one
	 * reload, after which it is reset to true.
	 */
	private boolean isOprating = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_order);
		context = this;
		
		// Created before init() because init() attaches it to the list view and registers this
		// activity as its listener.
		mAdapterBroadcast = new NeedItemAdapter(this, mItemsBroadcast, NEED_LIST_TYPE_BROADCAST);
		init();
		
		NavigationBar navBar = (NavigationBar) findViewById(R.id.title);
		navBar.setListener(new NavigationBar.NavigationBarListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				if(which == 0){
					finish();
				}
			}
		});
	}
	
	private void init(){
		rlBg = (RelativeLayout) findViewById(R.id.rl_load);
		imgLoading = (ImageView) findViewById(R.id.img_loading);
		imgLoadNoData = (ImageView) findViewById(R.id.img_no_data);
		imgLoadFailure = (ImageView) findViewById(R.id.img_load_failure);
		// The failure image works as a retry button: it shows the loading image again and reloads
		// from the first page.
		imgLoadFailure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				rlBg.setVisibility(View.VISIBLE);
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				
				mItemsBroadcast.clear();
				mAdapterBroadcast.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				listType = NEED_LIST_TYPE_BROADCAST;
				loadDummyDatas(loadType, listType);
			}
		});
		listBroadcast = (PullToRefreshListView) findViewById(R.id.pull_refresh_list2);
		listBroadcast.setAdapter(mAdapterBroadcast);
		
		mAdapterBroadcast.setListener(this);
		
		listBroadcast.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mItemsBroadcast.clear();
				mAdapterBroadcast.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				listType = NEED_LIST_TYPE_BROADCAST;
				loadDummyDatas(loadType, listType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A load-more does not clear the rows; the next page is appended after them.
				loadType = ApiConfig.HTTP_LOAD_MORE;
				listType = NEED_LIST_TYPE_BROADCAST;
				loadDummyDatas(loadType, listType);
			}
		});
	}
	
	/**
	 * Builds the request for the first page (offset 0) or the next page (offset
	 * mDatasBroadcastOffset). Any other load value sends nothing. A reload resets the models and the
	 * offset here, as its caller cleared mItemsBroadcast.
	 */
	private void loadDummyDatas(int load, int listType){
		JSONObject params = null;
		Bundle marks = new Bundle();
		marks.putInt("listType", listType);
		marks.putInt("loadType", load);
		if(load == ApiConfig.HTTP_RELOAD){
			mDatasBroadcast.clear();
			mDatasBroadcastOffset = 0;
			params = PostParams.getNeedsBroadcastPosts(gc.userId,category.id,0,ApiConfig.CNT_PER_LOAD);
		}else if(load == ApiConfig.HTTP_LOAD_MORE){
			params = PostParams.getNeedsBroadcastPosts(gc.userId, category.id, mDatasBroadcastOffset, ApiConfig.CNT_PER_LOAD);
		}
		if(params != null){
			ApiClent.getNeedsBroadcast(params,marks,this);
		}
	}
	

	
	/**
	 * Sex 0 gives the male label and picture; any other value gives the female ones. Expects who,
	 * category and position.community to be present.
	 */
	private NeedItem itemFromModel(NeedModel d){
		NeedItem item = new NeedItem();
		if(d.who.sex == 0){
			item.setSex("男");
			item.setHeadImgId(R.drawable.pic_male);
		}else{
			item.setSex("女");
			item.setHeadImgId(R.drawable.pic_female);
		}
		// The head picture URL is URL-decoded as UTF-8; if decoding throws, the item keeps only
		// the default head image id.
		try {
			if(d.who.headpic != null && !d.who.headpic.equals("")){
				String imgsUrl = URLDecoder.decode(d.who.headpic, "utf-8");
				item.setHeadImg(imgsUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("EE:"+e);
		}
		if(d.who.name != null && !d.who.name.equals("")){
			item.setName(d.who.name);
		}else{
			item.setName("匿名");
		}
		
		item.setCategory(d.category.text);
		item.setCommunity(d.position.community.name);
		item.setTitle(d.desc);
		item.setPrice(String.valueOf(d.price));
		item.setPriceUnit(d.priceType);
		item.setBroadcast(d.isBroadcast == 1);
		item.setBroadcastCatched(d.isBroadcastCatch == 1);
		
		if(d.who.id == gc.userId){
			item.setIsMyOrder(true);
		}else{
			item.setIsMyOrder(false);
		}
		
		return item;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onItemClick(List<NeedItem> datas, int position) {
		// A userId of 0 is treated as signed out: this screen closes and login opens, with this
		// class passed as the "activity" extra.
		if(gc.userId == 0){
			finish();
			Intent i = new Intent(context, LoginActivity.class);
			i.putExtra("activity", NearbyOrderActivity.class);
			startActivity(i);
		}else{
			Intent intent = new Intent(context, NeedDetailActivity.class);
			// Uses position into mDatasBroadcast, not the datas argument, relying on the two lists
			// staying aligned.
			intent.putExtra("need", mDatasBroadcast.get(position));
			// The detail screen's result is read in onActivityResult, which checks only the result
			// code.
			startActivityForResult(intent, 8);
		}
	}

	@Override
	public void onActBtnClick(List<NeedItem> datas, final int position) {
		// The user may grab the order only if its category id matches one of
		// gc.userServerCategories; an empty list always shows the missing-skill dialog.
		if(gc.userId != 0){
			//下面判断买家改订单的类别是否在自己的可接单类别中
			Boolean noCategory = true;
			for(int i=0;i<gc.userServerCategories.size(); i++){
				if(gc.userServerCategories.get(i).category.id == mDatasBroadcast.get(position).category.id){
					noCategory =false;
					break;
				}
			}
			if(noCategory){
				LayoutInflater mInflater = getLayoutInflater();
				View view = mInflater.inflate(R.layout.dialog_catch, null);
				final CircularDialog dialog = new CircularDialog(context, 640, 360, view, R.style.self_dialog);
				dialog.show();
				TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
				Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
				tvTitle.setText("您还没有添加技能—“"+mDatasBroadcast.get(position).category.text+"”，请在卖家身份的桌面上添加");
				btnOK.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				return;
			}
				LayoutInflater mInflater = getLayoutInflater();
				View view = mInflater.inflate(R.layout.dialog_operate_confirm, null);
				final CircularDialog dialog = new CircularDialog(context, 600, 320, view, R.style.self_dialog);
				dialog.show();
				Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
				Button btnCancel = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
				TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
				tvTitle.setText("确定抢单吗？");
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// The position is read when OK is tapped; the reply arrives in
						// onSuccess(String, JSONArray) under METHOD_UPDATE_NEED_ORDER.
						JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, mDatasBroadcast.get(position).orderId, "bc_catch","","");
						ApiClent.updateNeedOrder(jo,NearbyOrderActivity.this);
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				return;
		}else{
			finish();
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("activity", NearbyOrderActivity.class);
			startActivity(i);
			return;
		}
	}
	
	/**
	 * The listType argument is ignored. onRefreshComplete ends the pull indicator for both pull
	 * directions.
	 */
	public void notifyDataChange(int listType){
		if(context != null){
		runOnUiThread( new Runnable(){
			@Override
			public void run() {
				mAdapterBroadcast.notifyDataSetChanged();
				listBroadcast.onRefreshComplete();
			}
		});
		}
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		// Only order-update replies are handled. The first array element is parsed as
		// UpdateResModel, and res 0 means success. A parse failure returns without any toast.
		if(method.equals(ApiConfig.METHOD_UPDATE_NEED_ORDER)){
			UpdateResModel res;
			try {
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// On success, the reload on the UI thread removes the grabbed order if the server no
			// longer lists it.
			if(res.res == 0){
				showToast("抢单成功!");
				runOnUiThread( new Runnable(){
					@Override
					public void run() {
				
						mItemsBroadcast.clear();
						mAdapterBroadcast.notifyDataSetChanged();
						loadType = ApiConfig.HTTP_RELOAD;
						listType = NEED_LIST_TYPE_BROADCAST;
						loadDummyDatas(loadType, listType);
					}
				});
			}else{
				showToast("抢单失败!");
			}
		}
	}

	/**
	 * A failed or errored grab request gives the user no message.
	 */
	@Override
	public void onFailure(String method, String message) {
		
	}

	@Override
	public void onError(String method, Exception e) {
	}
	
	
	
	@Override
	public void onSuccess(final String method, final Bundle mark, final JSONArray data) {
		// Handled on the UI thread, where the lists change. The page is appended: a reload reset
		// the models and the offset when it was sent, as mItemsBroadcast was cleared.
		if(Looper.myLooper() != Looper.getMainLooper()){
			runOnUiThread( new Runnable(){
				@Override
				public void run() {
					onSuccess(method, mark, data);
				}
			});
			return;
		}
		// Read before the re-post check would not matter; the mark is final and travels with the
		// re-posted call.
		int orderListType = mark.getInt("listType");
		// Model count before this page, so only the models added below are converted into rows.
		int of = mDatasBroadcast.size();
		NeedModel sm;
		for(int i=0;i<data.length();i++){
			try {
				String parseStr = data.getString(i); 
				parseStr = ApiClent.replaceArrayJsonStr(parseStr);
				sm = GsonObject.fromJsonStr(parseStr, NeedModel.class);
				//不让用户看到自己发布的item 隐藏自己的item
				if(sm.who.id != gc.userId){
					mDatasBroadcast.add(sm);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// A row that fails to parse is skipped; the rest of the page is shown.
				continue;
			}

		}
		// Example: with 10 rows returned, 2 of them the user's own, 8 models are added and the
		// offset still grows by 10.
		mDatasBroadcastOffset += data.length();
		for(int i=0;i< mDatasBroadcast.size() - of ;i++){
			mItemsBroadcast.add(itemFromModel(mDatasBroadcast.get(of + i)));
		}
		
		notifyDataChange(orderListType);
		
		// Tests the total model count, not this page, so an empty load-more keeps the list
		// visible. Only a list with no models at all shows the no-data image.
		if(mDatasBroadcast.size() != 0){
			// Already on the UI thread here, so runOnUiThread runs the change immediately.
			runOnUiThread( new Runnable(){
				@Override
				public void run() {
					rlBg.setVisibility(View.GONE);
				}
			});
		}else{
			runOnUiThread( new Runnable(){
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
		// Ends the refresh indicator, then shows the tappable failure image for retry.
		int orderListType = mark.getInt("listType");
		notifyDataChange(orderListType);
		
		runOnUiThread( new Runnable(){
			@Override
			public void run() {
				rlBg.setVisibility(View.VISIBLE);
				imgLoading.setVisibility(View.GONE);
				imgLoadNoData.setVisibility(View.GONE);
				imgLoadFailure.setVisibility(View.VISIBLE);
			}
		});
		
	}

	@Override
	public void onError(String method, Bundle mark, Exception e) {
		// Errors take the same path as failures, with the exception text as the message.
		onFailure(method, mark, e.toString());
	}
	
	/**
	 * Callable from any thread; the toast is always shown on the UI thread.
	 */
	private void showToast(final String text){
		runOnUiThread( new Runnable(){
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Also runs on the first resume after onCreate, which itself starts no load.
		if(isOprating){
			mItemsBroadcast.clear();
			mAdapterBroadcast.notifyDataSetChanged();
			loadType = ApiConfig.HTTP_RELOAD;
			listType = NEED_LIST_TYPE_BROADCAST;
			loadDummyDatas(loadType, listType);
		}else{
			isOprating = true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the extra is missing, the default true keeps the reload on the next resume.
		if(resultCode == Constant.IS_OPRATING && data != null){
			isOprating = data.getBooleanExtra("isOprating", true);
		}
	}
}
