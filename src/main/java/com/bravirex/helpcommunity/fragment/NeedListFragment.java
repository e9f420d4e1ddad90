/*
 * Shows two paged lists of needs in a two-tab TabHost: the first tab lists P2P needs fetched by
 * skill id, and the second lists broadcast needs fetched by category id, each in its own
 * pull-to-refresh list. Each list keeps two parallel lists: NeedModel objects from the server and
 * NeedItem rows built from them, indexed the same way so that a row position finds its model.
 * Pulls, tab switches, retry taps and onResume all go through loadDummyDatas, which tags each
 * request with its list and load type in a Bundle. onSuccess reads that tag back on the UI thread
 * to replace or append the right list. Grabbing a broadcast need sends an order update, and a
 * successful answer reloads the broadcast tab.
 */
package com.bravirex.helpcommunity.fragment;

import static com.bravirex.helpcommunity.api.ApiConfig.CNT_PER_LOAD;
import static com.bravirex.helpcommunity.api.ApiConfig.HTTP_LOAD_MORE;
import static com.bravirex.helpcommunity.api.ApiConfig.HTTP_RELOAD;
import static com.bravirex.helpcommunity.user.model.GsonObject.fromJsonStr;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.NeedDetailActivity;
import com.bravirex.helpcommunity.adapter.NeedItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiClent.ClientCallback;
import com.bravirex.helpcommunity.api.ApiClent.ClientCallbackWithMark;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.NeedItem;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeedListFragment extends Fragment implements NeedItemAdapter.NeedItemAdapterListener,ClientCallbackWithMark, ClientCallback {
	/**
	 * Set to the host activity in onCreateView and used as the dialog's context in onActBtnClick.
	 */
	private Context context;
	private TabHost mTabHost;
	/**
	 * One overlay per tab, holding that tab's loading, failure and no-data images; onSuccess hides
	 * it once its list has models, and onFailure shows the failure image on both tabs.
	 */
	private RelativeLayout rlBg, rlBg2;
	private ImageView imgLoading, imgLoadFailure, imgLoadNoData, imgLoading2, imgLoadFailure2, imgLoadNoData2;
	/**
	 * Shared global state; its userId is sent with every request and compared with each need's
	 * owner id.
	 */
	private GlobalValue gc;

    private PullToRefreshListView listP2p,listBroadcast;
    private NeedItemAdapter mAdapterP2p,mAdapterBroadcast;
   
    /**
     * Rows shown by the adapters; row i of each list is built from model i of the matching model
     * list below, and the row count is the offset for the next load-more request.
     */
    private List<NeedItem> mItemsP2p = new ArrayList<NeedItem>();
    private List<NeedItem> mItemsBroadcast = new ArrayList<NeedItem>();
    /**
     * Parsed server models, parallel to the row lists; they hold more entries than the rows only
     * after a parse failure, and onSuccess trims those before appending.
     */
    private List<NeedModel> mDatasP2p = new ArrayList<NeedModel>();
    private List<NeedModel> mDatasBroadcast = new ArrayList<NeedModel>();
    
    private String LOG_TAG = "helpcommunity";

    /**
     * These values double as the tab ids "0" and "1" and as the listType mark sent with each
     * request.
     */
    private final int NEED_LIST_TYPE_P2P = 0;
    private final int NEED_LIST_TYPE_BROADCAST = 1;
    /**
     * Written before every load call, but loadDummyDatas reads its own arguments, and its listType
     * parameter hides this field.
     */
    private int listType = NEED_LIST_TYPE_P2P;
    private int loadType = HTTP_RELOAD;
    /**
     * Replaced from the fragment arguments in onCreateView; its id selects the broadcast needs to
     * fetch.
     */
    private SkillCategoryModel category = new SkillCategoryModel();
    /**
     * Skill id from the arguments, 0 when absent; it selects the P2P needs to fetch.
     */
    private int skillId;

	/**
	 * Reads the category and skillId arguments, so the arguments must be set and hold a "category"
	 * entry before the view is created. Any exception during tab or list setup is printed, and the
	 * view is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		View v = inflater.inflate(R.layout.fragment_need_list, null);
		category = (SkillCategoryModel) getArguments().getSerializable("category");
		skillId = getArguments().getInt("skillId", 0);
		context = getActivity();
		try{
			mTabHost = (TabHost) v.findViewById(R.id.tabhost);
		    // setup() must run before tabs are added when the TabHost comes from a layout rather
		    // than a TabActivity.
		    mTabHost.setup();
		    TabSpec spec1 = mTabHost.newTabSpec(String.valueOf(0));
		    spec1.setContent(R.id.tab1);
		    spec1.setIndicator("谁预约我", null);
		    TabSpec spec2 = mTabHost.newTabSpec(String.valueOf(1));
		    spec2.setIndicator("附近需求", null);
		    spec2.setContent(R.id.tab2);
	
		    mTabHost.addTab(spec1);
		    mTabHost.addTab(spec2);
		    // Switching tab clears that tab's rows and reloads its first page; the tab id strings
		    // match the list type constants 0 and 1.
		    mTabHost.setOnTabChangedListener(new OnTabChangeListener(){
				@Override
				public void onTabChanged(String tabId) {
					if(tabId.equals(String.valueOf(0))){
						mItemsP2p.clear();
						mAdapterP2p.notifyDataSetChanged();
						loadType = HTTP_RELOAD;
						listType = NEED_LIST_TYPE_P2P;
						loadDummyDatas(loadType,listType);
					}else if(tabId.equals(String.valueOf(1))){
						mItemsBroadcast.clear();
						mAdapterBroadcast.notifyDataSetChanged();
						loadType = HTTP_RELOAD;
						listType = NEED_LIST_TYPE_BROADCAST;
						loadDummyDatas(loadType,listType);
					}
				}
		    });
		    // Creates the adapters that the tab listener above calls notifyDataSetChanged on.
		    init(v);
		}catch(Exception e){
			e.printStackTrace();
		}
		return v;
	}
	
	/**
	 * Binds each tab's overlay images and pull-to-refresh list, and builds the adapters over
	 * mItemsP2p and mItemsBroadcast. Both adapters report clicks back to this fragment.
	 */
	private void init(View v){
		rlBg = (RelativeLayout) v.findViewById(R.id.rl_load);
		imgLoading = (ImageView) v.findViewById(R.id.img_loading);
		imgLoadNoData = (ImageView) v.findViewById(R.id.img_no_data);
		imgLoadFailure = (ImageView) v.findViewById(R.id.img_load_failure);
		// Tapping the failure image shows the loading image again and reloads the P2P list from
		// its first page.
		imgLoadFailure.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				rlBg.setVisibility(View.VISIBLE);
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				mItemsP2p.clear();
				mAdapterP2p.notifyDataSetChanged();
				loadType = HTTP_RELOAD;
				listType = NEED_LIST_TYPE_P2P;
				loadDummyDatas(loadType,listType);
			}
		});
		
		rlBg2 = (RelativeLayout) v.findViewById(R.id.rl_load2);
		imgLoading2 = (ImageView) v.findViewById(R.id.img_loading2);
		imgLoadNoData2 = (ImageView) v.findViewById(R.id.img_no_data2);
		imgLoadFailure2 = (ImageView) v.findViewById(R.id.img_load_failure2);
		// The same retry, for the broadcast tab's overlay and list.
		imgLoadFailure2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				rlBg2.setVisibility(View.VISIBLE);
				imgLoadFailure2.setVisibility(View.GONE);
				imgLoading2.setVisibility(View.VISIBLE);
				mItemsBroadcast.clear();
				mAdapterBroadcast.notifyDataSetChanged();
				loadType = HTTP_RELOAD;
				listType = NEED_LIST_TYPE_BROADCAST;
				loadDummyDatas(loadType,listType);
			}
		});
		
		listP2p = (PullToRefreshListView)v.findViewById(R.id.pull_refresh_list1);
		listBroadcast = (PullToRefreshListView)v.findViewById(R.id.pull_refresh_list2);
		
	    mAdapterP2p = new NeedItemAdapter(getActivity(), mItemsP2p, 0);
	    listP2p.setAdapter(mAdapterP2p);
	    mAdapterP2p.setListener(this);
	    // A pull down clears the rows and requests from offset 0; a pull up keeps the rows and
	    // requests the next page.
	    listP2p.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mItemsP2p.clear();
				mAdapterP2p.notifyDataSetChanged();
				loadType = HTTP_RELOAD;
				listType = NEED_LIST_TYPE_P2P;
				loadDummyDatas(loadType,listType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The rows are not cleared here, so loadDummyDatas uses their count as the offset.
				loadType = HTTP_LOAD_MORE;
				listType = NEED_LIST_TYPE_P2P;
				loadDummyDatas(loadType,listType);
			}
	    });
	    
	    // Same wiring as above, for the broadcast tab.
	    mAdapterBroadcast = new NeedItemAdapter(getActivity(), mItemsBroadcast, 1);
	    listBroadcast.setAdapter(mAdapterBroadcast);
	    mAdapterBroadcast.setListener(this);
	    listBroadcast.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mItemsBroadcast.clear();
				mAdapterBroadcast.notifyDataSetChanged();
				loadType = HTTP_RELOAD;
				listType = NEED_LIST_TYPE_BROADCAST;
				loadDummyDatas(loadType,listType);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadType = HTTP_LOAD_MORE;
				listType = NEED_LIST_TYPE_BROADCAST;
				loadDummyDatas(loadType,listType);
			}
	    });
	}
	
	/**
	 * Builds the request for one list and sends it; the Bundle carries listType and loadType so
	 * that onSuccess can route the asynchronous answer. A reload asks from offset 0, and a
	 * load-more asks from the number of rows already shown: with 20 rows, the next request starts
	 * at 20. Any other load value leaves params null, so nothing is sent.
	 */
	private void loadDummyDatas(int load, int listType){
		JSONObject params = null;
		Bundle marks = new Bundle();
		marks.putInt("listType", listType);
		marks.putInt("loadType", load);
		if(load == HTTP_RELOAD){
			if(listType == NEED_LIST_TYPE_P2P)
				params = PostParams.getNeedsP2pPosts(gc.userId, skillId, 0, CNT_PER_LOAD);
			else
				params = PostParams.getNeedsBroadcastPosts(gc.userId, category.id, 0, CNT_PER_LOAD);
		}else if(load == HTTP_LOAD_MORE){
			if(listType == NEED_LIST_TYPE_P2P)
				params = PostParams.getNeedsP2pPosts(gc.userId, skillId, mItemsP2p.size(), CNT_PER_LOAD);
			else
				params = PostParams.getNeedsBroadcastPosts(gc.userId, category.id, mItemsBroadcast.size(), CNT_PER_LOAD);
		}
		if(params != null){
			if(listType == NEED_LIST_TYPE_P2P)
				ApiClent.getNeedsP2p(params, marks, this);
			else
				ApiClent.getNeedsBroadcast(params, marks, this);
		}
	}
	
	/**
	 * Turns one server model into a display row; d.who, d.category and d.position.community must
	 * be non-null, because their fields are read without checks. Sex 0 gives the 男 label and the
	 * male picture, and any other value gives the female ones.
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
		// The head picture URL is URL-decoded as UTF-8; if it is empty or fails to decode, only
		// the drawable chosen by sex remains.
		try{
			if(d.who.headpic != null && !d.who.headpic .equals("")){
				String imgsUrl = URLDecoder.decode(d.who.headpic,"utf-8");
				item.setHeadImg(imgsUrl);
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("EE:" + e);
		}
		// Missing or empty names show as 匿名.
		if(d.who.name != null && !d.who.name .equals("")){
			item.setName(d.who.name);
		}else{
			item.setName("匿名");
		}
		item.setCategory(d.category.text);
		item.setTitle(d.desc);
		item.setCommunity(d.position.community.name);
		item.setPrice(String.valueOf(d.price));
		item.setPriceUnit(d.priceType);
		// The server flags count as true only when they equal 1.
		item.setBroadcast(d.isBroadcast==1?true:false);
		item.setBroadcastCatched(d.isBroadcastCatch==1?true:false);
		// Marks needs posted by the current user, matched on user id.
		if(d.who.id == gc.userId)
			item.setIsMyOrder(true);
		else
			item.setIsMyOrder(false);
		return item;
	}

	/**
	 * Finds which list the clicked rows belong to by comparing them with List.equals against the
	 * two row lists, P2P first. It then opens the detail screen with the model at the same
	 * position, which works because rows and models share indexes.
	 */
	@Override
	public void onItemClick(List<NeedItem> datas, int position) {
		if(datas.equals(mItemsP2p)){
         	Intent intent = new Intent(getActivity(), NeedDetailActivity.class);
         	intent.putExtra("need", mDatasP2p.get(position));
         	getActivity().startActivity(intent);
		}else if(datas.equals(mItemsBroadcast)){
         	Intent intent = new Intent(getActivity(), NeedDetailActivity.class);
         	intent.putExtra("need", mDatasBroadcast.get(position));
         	getActivity().startActivity(intent);
		}
     }

	/**
	 * Asks for confirmation before grabbing a need. The order id is always read from the broadcast
	 * models at the clicked position, whichever list the click came from. OK sends a bc_catch
	 * update and closes the dialog at once; the result arrives later in onSuccess(String,
	 * JSONArray).
	 */
	@Override
	public void onActBtnClick(List<NeedItem> datas, int position) {
		final int p = position;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_operate_confirm, null);
        final CircularDialog dialog = new CircularDialog(context, 600, 320, layout, R.style.self_dialog);
        dialog.show();
        Button btnOK = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
        TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
        tvTitle.setText("确定抢单吗？");
        btnOK.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, mDatasBroadcast.get(p).orderId,"bc_catch","","");
				ApiClent.updateNeedOrder(jo, NeedListFragment.this);
				dialog.dismiss();
			}
        });
        btnCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
        });
	}

	/**
	 * On the UI thread, refreshes the adapter for the given list, then ends the pull-to-refresh
	 * state of both lists, whichever one was loaded. It does nothing once the fragment is
	 * detached.
	 */
	public void notifyDataChange(final int listType){
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(listType == NEED_LIST_TYPE_P2P)
						mAdapterP2p.notifyDataSetChanged();
					else if(listType ==  NEED_LIST_TYPE_BROADCAST)
						mAdapterBroadcast.notifyDataSetChanged();
					listP2p.onRefreshComplete();
					listBroadcast.onRefreshComplete();
				}
			});
		}
	}
	
	/**
	 * Routes a page of needs to the P2P or broadcast lists by method name, using the listType and
	 * loadType stored in the mark by loadDummyDatas. For example, a load-more of 5 after 10 rows
	 * keeps both lists and trims nothing. It then sets the offset to 10, appends 5 models and
	 * builds rows 10 to 14.
	 */
	@Override
	public synchronized void onSuccess(final String method, final Bundle mark, final JSONArray data) {
		// The answer comes on the network thread; the lists are changed on the UI thread, where the
		// list views read them, and not once the fragment is detached.
		if(Looper.myLooper() != Looper.getMainLooper()){
			if(getActivity() != null)
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(getActivity() != null)
							onSuccess(method, mark, data);
					}
				});
			return;
		}
		final int orderListType = mark.getInt("listType");
		final int orderLoadType = mark.getInt("loadType");
		if(method.equals(ApiConfig.METHOD_GET_NEEDS_P2P)){
			// A reload replaces the model list and the rows, so indexes restart at 0 even when
			// another reload's answer came in since the caller cleared the rows.
			if(orderLoadType == ApiConfig.HTTP_RELOAD){
				mDatasP2p.clear();
				mItemsP2p.clear();
			}
			// Models past the rows are left from a reload that failed after clearing the rows; the
			// page asked for from the row count goes in their place.
			mDatasP2p.subList(mItemsP2p.size(), mDatasP2p.size()).clear();
			// Index of the first model from this answer, so rows are built only from the new
			// models.
			int of = mDatasP2p.size();
			// A parse failure returns here, leaving the models added so far without rows; the trim
			// above removes them on the next answer.
			for(int i = 0;i < data.length();i++){
				try{
					String parseStr = data.getString(i); 
	                parseStr = ApiClent.replaceArrayJsonStr(parseStr);
	                NeedModel sm = fromJsonStr(parseStr, NeedModel.class);
	                mDatasP2p.add(sm);
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
			}
			// Rows are built only after every model has parsed, which keeps rows and models
			// index-aligned.
			for(int i = 0;i < data.length();i++){
				mItemsP2p.add(itemFromModel(mDatasP2p.get(of+i)));
			}
			// This runs on the main thread here, so the runOnUiThread inside runs at once.
			notifyDataChange(orderListType);
			
			// An empty model list after this answer shows the no-data image; otherwise the overlay
			// is hidden and the list shows.
			if(mDatasP2p.size() != 0){
	            getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						rlBg.setVisibility(View.GONE);
					}
	            });
			}else{
	            getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						rlBg.setVisibility(View.VISIBLE);
						imgLoading.setVisibility(View.GONE);
						imgLoadFailure.setVisibility(View.GONE);
						imgLoadNoData.setVisibility(View.VISIBLE);
					}
	            });
			}
		}else if(method.equals(ApiConfig.METHOD_GET_NEEDS_BROADCAST)){
			// The same steps as the P2P branch, applied to the broadcast lists and the second
			// tab's overlay.
			if(orderLoadType == ApiConfig.HTTP_RELOAD){
				mDatasBroadcast.clear();
				mItemsBroadcast.clear();
			}
			mDatasBroadcast.subList(mItemsBroadcast.size(), mDatasBroadcast.size()).clear();
			
			int of = mDatasBroadcast.size();
			for(int i = 0;i < data.length();i++){
				try{
					String parseStr = data.getString(i); 
	                parseStr = ApiClent.replaceArrayJsonStr(parseStr);
	                NeedModel sm = fromJsonStr(parseStr, NeedModel.class);
	                mDatasBroadcast.add(sm);
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
			}
			for(int i = 0;i < data.length();i++){
				mItemsBroadcast.add(itemFromModel(mDatasBroadcast.get(of+i)));
			}
			notifyDataChange(orderListType);
			
			if(mDatasBroadcast.size() != 0){
	            getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						rlBg2.setVisibility(View.GONE);
					}
	            });
			}else{
	            getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						rlBg2.setVisibility(View.VISIBLE);
						imgLoading2.setVisibility(View.GONE);
						imgLoadFailure2.setVisibility(View.GONE);
						imgLoadNoData2.setVisibility(View.VISIBLE);
					}
	            });
			}
		}
	}

	/**
	 * A failed page request ends refreshing on both lists and shows the failure image on both
	 * tabs, whichever list the mark names; tapping either image reloads that tab.
	 */
	@Override
	public void onFailure(String method, Bundle mark, String message) {
		if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				listP2p.onRefreshComplete();
				listBroadcast.onRefreshComplete();
				
				rlBg.setVisibility(View.VISIBLE);
				imgLoading.setVisibility(View.GONE);
				imgLoadNoData.setVisibility(View.GONE);
				imgLoadFailure.setVisibility(View.VISIBLE);
				
				rlBg2.setVisibility(View.VISIBLE);
				imgLoading2.setVisibility(View.GONE);
				imgLoadNoData2.setVisibility(View.GONE);
				imgLoadFailure2.setVisibility(View.VISIBLE);
			}
        });
	}

	/**
	 * Errors only stop the refresh animations; the overlays and lists keep their current state.
	 */
	@Override
	public void onError(String method, Bundle mark, Exception e) {
		if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				listP2p.onRefreshComplete();
				listBroadcast.onRefreshComplete();
			}
        });
	}
	
    /**
     * Posts the toast to the UI thread, so it can be called from the network callback.
     */
    private void showToast(final String text){
        getActivity().runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    	        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();  
    		}
        });
    }
	
	/**
	 * Handles the answer to the grab request sent from onActBtnClick. The first array element is
	 * parsed as an UpdateResModel. A res of 0 shows a success toast and reloads the broadcast list
	 * from offset 0, any other value shows a failure toast, and a parse error ends without a
	 * message.
	 */
	@Override
	public void onSuccess(String method, JSONArray data) {
		if(method.equals(ApiConfig.METHOD_UPDATE_NEED_ORDER)){
			if(getActivity() == null) return;
			UpdateResModel res;
			try{
				res = fromJsonStr(data.getString(0), UpdateResModel.class);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			if(res.res == 0){
				showToast("抢单成功!");
				// The reload clears rows and notifies the adapter, so it runs on the UI thread.
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mItemsBroadcast.clear();
						mAdapterBroadcast.notifyDataSetChanged();
						loadType = HTTP_RELOAD;
						listType = NEED_LIST_TYPE_BROADCAST;
						loadDummyDatas(loadType,listType);
					}
				});
			}else{
				showToast("抢单失败!");
			}
		}
	}
	
	@Override
	public void onFailure(String method, String message) {
	}

	@Override
	public void onError(String method,Exception e) {
	}

	/**
	 * Every resume, including the first display after onCreateView, clears both lists and reloads
	 * each from its first page, so returning from the detail screen shows fresh data.
	 * StatService.onResume is paired with StatService.onPause below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		
		mItemsP2p.clear();
		mAdapterP2p.notifyDataSetChanged();
		loadType = HTTP_RELOAD;
		listType = NEED_LIST_TYPE_P2P;
		loadDummyDatas(loadType,listType);
		// The two requests go out back to back; their marks keep the answers apart in whatever
		// order they arrive.
		mItemsBroadcast.clear();
		mAdapterBroadcast.notifyDataSetChanged();
		loadType = HTTP_RELOAD;
		listType = NEED_LIST_TYPE_BROADCAST;
		loadDummyDatas(loadType,listType);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
