/*
 * Shows a pull-to-refresh list of nearby skill offers, filtered by category and community and
 * sorted by the order chosen in a drop-down, with rows marked when the offer is among the user's
 * favourites. Every load, first page or next page, sends two requests: the favourites list,
 * answered through the callbacks that take a mark, and the nearby page, answered through the plain
 * callbacks. Parsed models pile up in mDatas while display rows pile up in mItems, the list given
 * to the adapter. Whichever of the two answers arrives second builds rows for the models that have
 * none, so a row's position matches its model's position in mDatas. Filter, sort and community
 * changes clear the rows and reload from offset zero.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.adapter.AbstractSpinerAdapter;
import com.bravirex.helpcommunity.adapter.ServerItemAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.model.ServerItem;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GPSDistance;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.SpinerPopWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerListActivity extends BaseActivity implements ServerItemAdapter.ServerItemAdapterListener, ApiClent.ClientCallbackWithMark, ApiClent.ClientCallback, AbstractSpinerAdapter.IOnItemSelectListener  {

	private PullToRefreshListView pullList;
	private ImageView imgLoading;
	private ImageView imgLoadNoData;
	private ImageView imgLoadFailure;
	private ServerItemAdapter adapter;
	private Context context;
	/**
	 * Models of every record loaded since the last reload, in server order; a reload clears it.
	 */
	private List<SkillModel> mDatas = new ArrayList<SkillModel>();
	/**
	 * Paging offset sent with load-more: the raw count of records received since the last reload,
	 * including those that failed to parse, so it can exceed mDatas.size(). Example: a page of 10
	 * with one bad record leaves 9 models and an offset of 10.
	 */
	private int mDatasNum = 0;
	/**
	 * Favourites parsed from the latest collection answer; cleared at the start of each such
	 * answer.
	 */
	private List<SkillModel> mDatasLike = new ArrayList<SkillModel>();
	/**
	 * False from the moment a load is sent until its favourites answer, or the failure of that
	 * request, is handled; while false the nearby callback leaves row building to the favourites
	 * callback.
	 */
	private boolean isGetData = false;
	/**
	 * Rows shown by the adapter, built from mDatas in the same order; every reload path clears it
	 * before sending.
	 */
	private List<ServerItem> mItems = new ArrayList<ServerItem>();
	private SkillCategoryModel category = new SkillCategoryModel();
	/**
	 * Request order keys, index-aligned with orderTypeText so one drop-down position selects both.
	 */
	private List<String> orderType = new ArrayList<String>();
	/**
	 * Category filter sent to the server; 0 when all categories are shown.
	 */
	private int orderCategoryId;
	private boolean isSort = false;
	private RelativeLayout sortOptionsCategory;
	private TextView tvCategory;
	private int loadType = ApiConfig.HTTP_RELOAD;
	private SpinerPopWindow mSpinerPopWindow,mSortPopWindow;
	private List<String> CategoryString = new ArrayList<String>();
	private List<String> orderTypeText = new ArrayList<String>();
	private RelativeLayout sortOptions;
	private TextView tvSort;
	private String orderTypeSelected;
	/**
	 * Community filter sent with each request; empty until a community is picked.
	 */
	private String communicyUidSelected = "";
	private GlobalValue gc;
	boolean isFromMain;
	/**
	 * Position snapshot taken once in onCreate and used as the request coordinates; row distances
	 * instead read the current global position.
	 */
	private PositionModel myPosition = new PositionModel();
	private NavigationBar navBar;
	private CommunityModel community;
	private boolean isLike;
	/**
	 * Favourites consulted by itemFromModel; once an answer with favourites arrives it is the same
	 * list object as mDatasLike, so clearing mDatasLike empties it too.
	 */
	private List<SkillModel> listLike = new ArrayList<SkillModel>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		myPosition = gc.getMyCurrentPosition();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_list);
		category = (SkillCategoryModel)getIntent().getSerializableExtra("category");
		context = this;
		isFromMain = getIntent().getBooleanExtra("isFromMain",false);
		// Keys and labels are added in the same order; the first, distance, is the default sort.
		orderType.add(ApiConfig.ORDER_TYPE_DISTANCE);
		orderType.add(ApiConfig.ORDER_TYPE_COMMENTAVG);
		orderType.add(ApiConfig.ORDER_TYPE_SERVERCNT);
		orderTypeText.add("距离最近");
		orderTypeText.add("评分最高");
		orderTypeText.add("服务最多");
		orderTypeSelected = orderType.get(0);
		// Position 0 of the category drop-down clears the filter and position 1 opens the category
		// picker, as handled in onItemClick(int).
		CategoryString.add("全部分类");
		CategoryString.add("选择分类");
		// Opened from the main screen: the help-request button is hidden and no category filter
		// applies; otherwise the list is limited to the passed category.
		if(isFromMain){
			Button btnSend = (Button) findViewById(R.id.btn_send);
			btnSend.setVisibility(View.GONE);
			orderCategoryId = 0;
		}else{
			orderCategoryId = category.id;
		}	
		// init must run before the first load, since the callbacks use the adapter and views it
		// creates.
		init();
		loadType = ApiConfig.HTTP_RELOAD;
		loadDummyDatas(loadType,orderTypeSelected);
		adapter.notifyDataSetChanged();
		// A missing or empty position text is taken as location being unavailable, so a notice
		// asking the user to allow location permission is shown; its button only dismisses it.
		if(gc.getMyCurrentPosition().text == null || gc.getMyCurrentPosition().text.equals("")){
			View view = getLayoutInflater().inflate(R.layout.dialog_catch, null);
			final CircularDialog dialog = new CircularDialog(context, 640, 360, view, R.style.self_dialog);
			dialog.show();
			TextView tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
			Button btnOK = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
			String ss = "请到 “设置-应用” 中找到“十八帮”软件，在权限管理中将定位权限修改为允许，否则将影响您的正常使用";
			tvTitle.setText(ss);
			btnOK.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {							
					dialog.cancel();				
				}
			});
		}
		
	}
	
	/**
	 * 初始化监听器
	 */

	private void init(){
		
		imgLoading = (ImageView) findViewById(R.id.img_loading);
		imgLoadNoData = (ImageView) findViewById(R.id.img_no_data);
		imgLoadFailure = (ImageView) findViewById(R.id.img_load_failure);
		imgLoadFailure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the failure image retries from scratch: rows are cleared, the loading
				// image is shown and a reload resets the offset.
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				mItems.clear();
				adapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType,orderTypeSelected);
			}
		});
		
		//全部分类
		sortOptionsCategory = (RelativeLayout) findViewById(R.id.rl_sortOptions_category);
		tvCategory = (TextView) findViewById(R.id.tv_category);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(CategoryString, 0);
		// The category can be changed only when opened from the main screen; otherwise the label
		// just shows the fixed category.
		if(isFromMain){
			mSpinerPopWindow.setItemListener(ServerListActivity.this);

			sortOptionsCategory.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mSpinerPopWindow.setWidth(tvCategory.getWidth());
					mSpinerPopWindow.showAsDropDown(tvCategory);
				}
			});
		}else{
			
			tvCategory.setText(category.text);
			
		}
		
		//排序选项
		sortOptions = (RelativeLayout) findViewById(R.id.rl_sortOptions);
		tvSort = (TextView) findViewById(R.id.tv_sort);
		mSortPopWindow = new SpinerPopWindow(this);
		mSortPopWindow.refreshData(orderTypeText, 0);
		mSortPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			
			@Override
			public void onItemClick(int pos) {
				// pos indexes both parallel lists, e.g. 1 selects ORDER_TYPE_COMMENTAVG and the
				// label 评分最高.
				orderTypeSelected = orderType.get(pos);
				mItems.clear();
				adapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType,orderTypeSelected);
				tvSort.setText(orderTypeText.get(pos));
			}
		});
	
		sortOptions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSortPopWindow.setWidth(tvSort.getWidth());
				mSortPopWindow.showAsDropDown(tvSort);
			}
		});		
		
		//列表刷新
		pullList = (PullToRefreshListView) findViewById(R.id.pull_refresh_serverList);
		// The adapter is given mItems itself; the code changes that list in place and then
		// notifies the adapter.
		adapter = new ServerItemAdapter(context, mItems);
		pullList.setAdapter(adapter);
		adapter.setListener(this); 
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull down reloads from offset zero; the immediate notifyDataChange shows the
				// cleared list and ends the refresh indicator, and the callbacks refresh again
				// when data arrives.
				mItems.clear();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType,orderTypeSelected);
				notifyDataChange();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull up asks for the page starting at mDatasNum; its rows are appended when the
				// answer arrives.
				loadType = ApiConfig.HTTP_LOAD_MORE;
				loadDummyDatas(loadType,orderTypeSelected);
				notifyDataChange();
			}
		});
		navBar = (NavigationBar) findViewById(R.id.title);
		navBar.setListener(new NavigationBar.NavigationBarListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 closes, 1 opens the community picker whose answer comes back through
				// onActivityResult, 2 switches to the map.
				if (which == 0) {
					ServerListActivity.this.finish();
				} else if (which == 1) {
					Intent to = new Intent(ServerListActivity.this, PositionCommunityChgActivity.class);
					to.putExtra("currentCommunity", community);
					startActivityForResult(to, Constant.POSITION_COMMUNITY_CHANGE);
				} else if (which == 2) {
					toMap();
				}
				
			}
		});
	}
	
	/**
	 * 向服务器获取附近服务列表
	 */	
	
	private void loadDummyDatas(int load,String oType) {
		JSONObject params = null;
		// A reload resets models and offset so the new page starts at 0; for example after 20
		// records, load-more asks for offset 20 while a reload asks for 0.
		if(load == ApiConfig.HTTP_RELOAD){
			//加载最新数据
			mDatas.clear();
			mDatasNum = 0;
			params = PostParams.getServersNearbyPosts(gc.userId, orderCategoryId, 0, ApiConfig.CNT_PER_LOAD, gc.positionId,communicyUidSelected,ApiConfig.MAX_SEARCH_DISTANCE,oType,(float)myPosition.lng,(float)myPosition.lat);
		}else if(load == ApiConfig.HTTP_LOAD_MORE){
			//加载更多数据
			params = PostParams.getServersNearbyPosts(gc.userId, orderCategoryId, mDatasNum,ApiConfig.CNT_PER_LOAD, gc.positionId,communicyUidSelected,ApiConfig.MAX_SEARCH_DISTANCE,oType,(float)myPosition.lng,(float)myPosition.lat);
		}
        Bundle marks = new Bundle();
		marks.putInt("loadType", ApiConfig.HTTP_RELOAD);
		JSONObject  collectionParams=PostParams.getUserSkillCollectionPosts(gc.userId,0,0,ApiConfig.CNT_PER_LOAD);		
		// If load is neither type, params stays null and nothing is sent.
		if (params != null){					
			// Favourites are requested before the nearby list because building rows waits for
			// isGetData, which only the collection callbacks set, for this load's favourites.
			isGetData = false;
			ApiClent.getUserSkillCollection(collectionParams, marks, this);
			ApiClent.getServersNearby(params, this);
		}
				
	}

	/**
	 * 给实体加载数据
	 */
	
	private ServerItem itemFromModel(SkillModel model) {

		ServerItem item = new ServerItem();

		// Without pictures a bundled default image is used; otherwise the first picture URL is
		// URL-decoded, and if decoding throws the row gets no image.
		if (model.pics == null || model.pics.size() == 0) {
			item.setHeadImgId(R.drawable.pic_skillitem_default);
		} else {
			try {
				String imgsUrl = URLDecoder.decode(model.pics.get(0), "utf-8");
				item.setHeadImg(imgsUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		item.setText(model.desc);
		// Distance from the current global position to the offer, formatted to two decimals, e.g.
		// 1.2345 becomes "1.23".
		double theDistance = GPSDistance.DistanceOfTwoPoints(gc.getMyCurrentPosition().lat, gc.getMyCurrentPosition().lng, model.position.lat, model.position.lng);
		item.setDistance(String.format("%.2f", theDistance));		
		item.setCommentStar(model.commentAvg);
		item.setServerCnt(model.serverCnt);
		item.setCommunity(model.position.community.name);
		item.setCategory(model.category.text);
		item.setServer(model.user.business.isBusiness == 1);
		// isLike is a scratch field reset for each model; the row is marked only when an entry of
		// listLike has the same id, and setLike is never called with false.
		isLike = false;
		for(int i = 0;i<listLike.size();i++){
			if(listLike.get(i).id == model.id){
				isLike = true;
				break;
			}
		}
		if(isLike){
			item.setLike(isLike);
		}
		return item;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * 返回按钮监听
	 * @param source
	 */
	public void back(View source) {
		// Also used by toMap to close this screen once the map is opened.
		finish();
	}

	public void toMap(){
		Intent to = new Intent(this, MapActivity.class);
		to.putExtra("category", category);
		to.putExtra("isFromMain", isFromMain);
		startActivity(to);
		// This screen is finished after starting the map, so going back from the map does not
		// return here.
		back(null);
	}
	/**
	 * 首页-发布求助按钮监听
	 * @param source
	 */
	public void broadcast(View source) {
		Intent i = new Intent(context,FastOrderActivity.class);
		// The current category is passed as the order's content.
		i.putExtra("OrderContent",category);
		startActivity(i);
	}
	
	/**
	 * 点击列表子元素的监听器
	 */

	@Override
	public void onItemClick(List<ServerItem> datas, int position) {
		
		
		// A user id of 0 means not logged in: this screen closes and the login screen receives
		// this class and the category.
		if (gc.userId == 0) {
			finish();
			Intent i = new Intent(context,LoginActivity.class);
			i.putExtra("activity",ServerListActivity.class);
			i.putExtra("category",category);
			startActivity(i);
		} else {
			String[] states = getResources().getStringArray(R.array.OrderStates);
			Intent intent = new Intent(context, ServerDetailActivity.class);
			// The model is taken from mDatas at the clicked row's position, which relies on rows
			// being built in mDatas order.
			intent.putExtra("skill", mDatas.get(position));
			intent.putExtra("identity", "demander");
			intent.putExtra("state", states[0]);
			startActivity(intent);
		}
	}
	
	/**
	* 通知网络数据变化
	*/
	public void notifyDataChange(){
		// Posted to the UI thread because network callbacks call it; it also ends any
		// pull-to-refresh in progress.
		runOnUiThread(new Runnable() {
			public void run() {				
				adapter.notifyDataSetChanged();
				pullList.onRefreshComplete();				
			}
		});
	}

	@Override
	public void onSuccess(final String method, final Bundle mark, final JSONArray data) {
		// Handled on the UI thread, where the rows are built.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				public void run() {
					onSuccess(method, mark, data);
				}
			});
			return;
		}
		//从服务器获得我的关注列表
		mDatasLike.clear();
		// Records that fail to parse are skipped.
		for (int i = 0; i < data.length(); i++) {
			try {
				String parseStr = data.getString(i);
				parseStr = ApiClent.replaceArrayJsonStr(parseStr);
				SkillModel sm = GsonObject.fromJsonStr(parseStr,
						SkillModel.class);
				mDatasLike.add(sm);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		// mDatasLike holds this load's favourites only; listLike then aliases the same list.
		if(mDatasLike!=null && mDatasLike.size()>0){
			listLike = mDatasLike;
		}
		// Marks this load's favourites as handled so a nearby answer that is still to come builds
		// its own rows.
		isGetData = true;
		// Rows of a page that came before the favourites: mItems holds the rows of the first
		// mDatas entries.
		for (int i = mItems.size(); i < mDatas.size(); i++) {
			// Example: with 20 rows and 30 models, rows for models 20 to 29 are built here.
			mItems.add(itemFromModel(mDatas.get(i)));
		}
		notifyDataChange();
	}

	@Override
	public void onFailure(String method, Bundle mark, String message) {
		// Without favourites the rows are still built, with no likes.
		onSuccess(method, mark, new JSONArray());
	}

	@Override
	public void onError(String method, Bundle mark, Exception e) {
		// Treated like a failed favourites answer.
		onSuccess(method, mark, new JSONArray());
	}
	
	/**
	 * 接受服务器对于请求的响应
	 */
	

	@Override
	public synchronized void onSuccess(final String method, final JSONArray data) {
		// Handled on the UI thread, where the rows are built.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				public void run() {
					onSuccess(method, data);
				}
			});
			return;
		}
		// Only the nearby answer fills models; the indicator update below runs for any method.
		if(method.equals(ApiConfig.METHOD_GET_SERVERS_NEARBY)){			
			// Load-more appends after the existing entries; a reload cleared the models and the
			// paging offset when it was sent.
			//获得返回的数据  构造data
			final int of = mDatas.size();
			for (int i = 0; i < data.length(); i++) {
				try {
					String parseStr = data.getString(i);
					parseStr = ApiClent.replaceArrayJsonStr(parseStr);
					SkillModel sm = GsonObject.fromJsonStr(parseStr,
							SkillModel.class);
					mDatas.add(sm);
				} catch (Exception e) {
					e.printStackTrace();
					// A record that fails to parse is skipped; the rest of the page is shown.
					continue;
				}
			}
			// Raw length, not the parsed count, so the next offset follows the server's paging.
			mDatasNum += data.length();
			// Rows are built now if this load's favourites arrived; if not, the favourites
			// callback builds them.
			if(isGetData){
				// Example: of is 10 and 8 models were added, so models 10 to 17 get rows.
				for (int i = 0; i < mDatas.size()- of; i++) {							
					ServerItem item = itemFromModel(mDatas.get(of+i));							
					mItems.add(item);
				}
				notifyDataChange();							
			}
		}
		
		// The loading image gives way to nothing when any model exists, or to the no-data image
		// when the list is still empty.
		if(mDatas.size() != 0){
			runOnUiThread(new Runnable() {
				public void run() {
					imgLoading.setVisibility(View.GONE);
					imgLoadFailure.setVisibility(View.GONE);
					imgLoadNoData.setVisibility(View.GONE);
				}
			});
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					imgLoading.setVisibility(View.GONE);
					imgLoadFailure.setVisibility(View.GONE);
					imgLoadNoData.setVisibility(View.VISIBLE);
				}
			});
		}
		
	}

	@Override
	public void onFailure(String method, String message) {
		// Ends the refresh indicator and shows the failure image, which retries when tapped; rows
		// already built are kept.
		notifyDataChange();
		runOnUiThread(new Runnable() {
			public void run() {
				imgLoading.setVisibility(View.GONE);
				imgLoadNoData.setVisibility(View.GONE);
				imgLoadFailure.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onError(String method, Exception e) {
		onFailure(method, e.toString());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//更换小区
		if (resultCode == Constant.POSITION_COMMUNITY_CHANGE) {
			if (data != null) {
				community = (CommunityModel) data.getSerializableExtra("community");
				if (community != null) {					
					navBar.setTitleText(community.name + "");
					// The new community becomes the filter for every later request and the list
					// reloads.
					communicyUidSelected = community.uid;	
					mItems.clear();
					adapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					loadDummyDatas(loadType,orderTypeSelected);
				}
			}
		}else if(resultCode == Constant.SORT_CATEGORY)
		{
			//更换分类
			if(data != null){					
				category = (SkillCategoryModel)data.getSerializableExtra("category");
				orderCategoryId = category.id;
				// The category drop-down keeps two entries: all categories, then the chosen one,
				// shown as selected.
				CategoryString.clear();
				CategoryString.add("全部分类");
				CategoryString.add(category.text);
				mSpinerPopWindow.refreshData(CategoryString, 1);
				tvCategory.setText(category.text);
				mItems.clear();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType,orderTypeSelected);
				adapter.notifyDataSetChanged();					
			}
		}
	}

	@Override
	public void onItemClick(int pos) {
		   if (pos >= 0 && pos <= CategoryString.size()){ 
			   String value = CategoryString.get(pos);    
			   tvCategory.setText(value);
			   // Position 0 drops the category filter and reloads; position 1 opens the category
			   // picker, whose choice arrives in onActivityResult.
			   if (pos == 0){
				   category = new SkillCategoryModel();
				   orderCategoryId = 0;
				  
				   mItems.clear();
				   adapter.notifyDataSetChanged();
				   loadType = ApiConfig.HTTP_RELOAD;
				   loadDummyDatas(loadType,orderTypeSelected);
			   } else if (pos == 1){
				   Intent i = new Intent(context,CategoryActivity.class);
				   i.putExtra("isSort",true);
				   startActivityForResult(i, Constant.SORT_CATEGORY);
			   }
		   }
	}
}
