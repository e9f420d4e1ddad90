/*
 * Shows the user's orders in one of three pull-to-refresh lists (consumer orders, server orders,
 * second-hand orders), keeping a list of parsed models and a list of display rows for each. Every
 * load goes through loadDummyDatas, which posts a request through ApiClent with a Bundle recording
 * the list and the load kind. The answer comes back through onSuccess, onFailure or onError, which
 * read that Bundle to pick the list to update. onSuccess moves itself to the UI thread, rebuilds
 * or extends the models, turns each new model into a row, then refreshes the adapter and the
 * loading overlay. Status buttons, pull gestures, retry images and the list-chooser dialog all set
 * the shared listType, loadType and listStatus fields before loading, so the last action taken
 * decides what later pulls fetch.
 */
package com.bravirex.helpcommunity.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.OrderDetailActivity;
import com.bravirex.helpcommunity.activity.SHandDetailActivity;
import com.bravirex.helpcommunity.adapter.OrderItemAdapter;
import com.bravirex.helpcommunity.adapter.SecondHandOrderAdapter;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.OrderItem;
import com.bravirex.helpcommunity.model.SHandOrderItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.OrderModel;
import com.bravirex.helpcommunity.user.model.SHandOrderModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.ChooseListDialog;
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
 * Receives the network answers for every request this fragment starts; each answer carries back
 * the mark Bundle built in loadDummyDatas, which is the only link between an answer and the list
 * it fills.
 */
@SuppressLint("NewApi")
public class OrderFragment extends Fragment implements
		ApiClent.ClientCallbackWithMark {

	/**
	 * Shared app state; its userId is sent with every order request.
	 */
	private GlobalValue gc;
	private TabHost mTabHost;
	private ImageView imgChoose, imgChoose2;
	/**
	 * The first set belongs to the consumer list and rlBg, the second to the server list and
	 * rlBg2, the third to the second-hand list and rlBg3.
	 */
	private ImageView imgLoading, imgLoadFailure, imgLoadNoData;// 数据加载提示控件
	private ImageView imgLoading2, imgLoadFailure2, imgLoadNoData2;// 数据加载提示控件
	private ImageView imgLoading3, imgLoadFailure3, imgLoadNoData3;// 数据加载提示控件
	// 数据加载提示控件背景
	private RelativeLayout rlBg, rlBg2, rlBg3, rlLine1, rlLine2, rlTab1,
			rlTab2, rlTab3;

	/**
	 * Eight status filter buttons; a click highlights one through ChooseOrderStatus and reloads
	 * with its status string.
	 */
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
	/**
	 * Read from the display metrics in onCreateView before init, which sizes the buttons from
	 * screenWidth; showChooseListDialog also uses both to place its window.
	 */
	private int screenWidth, screenHeight;

	private int colorRed, colorGrey;

	private MainActivity parentActivity;
	private NavigationBar nav;

	/**
	 * Consumer list (pull_refresh_list1, inside rlTab1), shown through demanderAdapter.
	 */
	private PullToRefreshListView consumerList;
	/**
	 * Second-hand list (pull_refresh_list3, inside rlTab3), shown through secondHandAdapter.
	 */
	private PullToRefreshListView SHandOrderList;

	private OrderItemAdapter demanderAdapter;

	private SecondHandOrderAdapter secondHandAdapter;

	/**
	 * Server list (pull_refresh_list2, inside rlTab2), shown through serverAdapter.
	 */
	private PullToRefreshListView serverList;
	private OrderItemAdapter serverAdapter;
	/**
	 * Title arrays read from resources for each role; onCreateView copies the one that matches the
	 * identity into orderTitleList.
	 */
	private String[] titleConsumer;
	private String[] titleServer;

	private LinearLayout llBtn;

	// 用来存储item的列表
	private List<OrderItem> mDemanderItems = new ArrayList<OrderItem>();
	/**
	 * Each row list is read by its adapter and is meant to stay index-aligned with its model list:
	 * row i is built from model i, so a tap position indexes both lists and the row count serves
	 * as the load-more offset.
	 */
	private List<OrderItem> mServerItems = new ArrayList<OrderItem>();
	private List<SHandOrderItem> mSHandItems = new ArrayList<SHandOrderItem>();

	// 数据源
	private List<OrderModel> mDemanderDatas = new ArrayList<OrderModel>();
	/**
	 * A model list can be longer than its row list only after an answer that stopped part-way;
	 * onSuccess trims the excess before it appends.
	 */
	private List<OrderModel> mServerDatas = new ArrayList<OrderModel>();
	private List<SHandOrderModel> mSHandDatas = new ArrayList<SHandOrderModel>();

	private String LOG_TAG = "helpcommunity";

	/**
	 * List kinds; the value travels in the mark Bundle and is compared in every callback, so the
	 * three must stay distinct.
	 */
	final private int ORDER_LIST_TYPE_CONSUMER = 0;
	final private int ORDER_LIST_TYPE_SERVER = 1;
	final private int ORDER_LIST_TYPE_SHAND = 2;
	/**
	 * Kind of list now shown; pull gestures reload whatever this holds, and itemFromModel reads it
	 * to tag rows.
	 */
	private int listType = ORDER_LIST_TYPE_CONSUMER;
	/**
	 * Kind of the last load started; the callbacks use the copy in the mark Bundle, not this
	 * field.
	 */
	private int loadType = ApiConfig.HTTP_RELOAD;

	// 当前显示哪种状态的order
	private String listStatus = "";

	private boolean isCreate = false;

	private TextView tvList1, tvList2;

	/**
	 * Filled in onCreateView with the title array for the user's role, after a clear so that a
	 * recreated view does not append a second copy.
	 */
	private List<String> orderTitleList = new ArrayList<String>();

	/**
	 * Inflates the layout, reads the screen size, wires the views in init and starts the first
	 * load for the role in the activity's identity. The value consumer shows tab1 with the
	 * consumer list; any other value shows tab2 with the server list and hides btn2. The status
	 * filter starts as the empty string, the same value btn1 sends.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		View v = inflater.inflate(R.layout.fragment_order, null);

		parentActivity = (MainActivity) getActivity();
		nav = (NavigationBar) v.findViewById(R.id.title);
		rlTab1 = (RelativeLayout) v.findViewById(R.id.tab1);
		rlTab2 = (RelativeLayout) v.findViewById(R.id.tab2);
		rlTab3 = (RelativeLayout) v.findViewById(R.id.tab3);

		titleConsumer = getResources().getStringArray(R.array.ConsumerOrderList);
		titleServer = getResources().getStringArray(R.array.ServerOrderList);

		orderTitleList.clear();

		// Screen size must be known before init, which sizes the status buttons from screenWidth.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		listStatus = "";
		// init creates demanderAdapter and serverAdapter, so it must run before the notify calls
		// below.
		init(v);
		// 调用API接口获取order数据
		if (parentActivity.identity.equals("consumer")) {
			for (int i = 0; i < titleConsumer.length; i++) {
				orderTitleList.add(titleConsumer[i]);
			}
			nav.setTitleText("买家订单");
			rlTab1.setVisibility(View.VISIBLE);
			rlTab2.setVisibility(View.GONE);
			rlTab3.setVisibility(View.GONE);
			// Empties the rows before the reload so the list shows nothing while the request runs;
			// onSuccess clears them again when the answer is for a reload.
			mDemanderItems.clear();
			demanderAdapter.notifyDataSetChanged();
			loadType = ApiConfig.HTTP_RELOAD;
			listType = ORDER_LIST_TYPE_CONSUMER;
			loadDummyDatas(loadType, listType, listStatus);
		} else {
			for (int i = 0; i < titleServer.length; i++) {
				orderTitleList.add(titleServer[i]);
			}
			nav.setTitleText("卖家订单");

			// Server users get no btn2; its click handler only reloads for the consumer identity.
			btn2.setVisibility(View.GONE);
			rlTab1.setVisibility(View.GONE);
			rlTab2.setVisibility(View.VISIBLE);
			rlTab3.setVisibility(View.GONE);

			mServerItems.clear();
			serverAdapter.notifyDataSetChanged();
			loadType = ApiConfig.HTTP_RELOAD;
			listType = ORDER_LIST_TYPE_SERVER;
			loadDummyDatas(loadType, listType, listStatus);
		}

		// Button 1 of the navigation bar opens the list chooser; other buttons are ignored here.
		nav.setListener(new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 1) {
					showChooseListDialog();
				}
			}
		});
		return v;
	}

	/**
	 * Looks up every view, attaches the retry, status, pull and tap listeners, and builds the
	 * three adapters over the row lists. The colors and screenWidth must already be set when the
	 * buttons are styled and sized.
	 */
	private void init(View v) {
		colorRed = getResources().getColor(R.color.HC_Red);
		colorGrey = getResources().getColor(R.color.HC_status);

		rlBg = (RelativeLayout) v.findViewById(R.id.rl_load);
		imgLoading = (ImageView) v.findViewById(R.id.img_loading);
		imgLoadNoData = (ImageView) v.findViewById(R.id.img_no_data);
		imgLoadFailure = (ImageView) v.findViewById(R.id.img_load_failure);
		// Tapping the failure image retries the consumer list: it shows the loading image, empties
		// the rows and reloads with the current status, and it also forces listType back to the
		// consumer list.
		imgLoadFailure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rlBg.setVisibility(View.VISIBLE);
				imgLoadFailure.setVisibility(View.GONE);
				imgLoading.setVisibility(View.VISIBLE);
				mDemanderItems.clear();
				demanderAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				listType = ORDER_LIST_TYPE_CONSUMER;
				loadDummyDatas(loadType, listType, listStatus);
			}
		});

		rlBg2 = (RelativeLayout) v.findViewById(R.id.rl_load2);
		imgLoading2 = (ImageView) v.findViewById(R.id.img_loading2);
		imgLoadNoData2 = (ImageView) v.findViewById(R.id.img_no_data2);
		imgLoadFailure2 = (ImageView) v.findViewById(R.id.img_load_failure2);
		// Same retry for the server list, forcing listType to the server list.
		imgLoadFailure2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rlBg2.setVisibility(View.VISIBLE);
				imgLoadFailure2.setVisibility(View.GONE);
				imgLoading2.setVisibility(View.VISIBLE);
				mServerItems.clear();
				serverAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				listType = ORDER_LIST_TYPE_SERVER;
				loadDummyDatas(loadType, listType, listStatus);
			}
		});

		rlBg3 = (RelativeLayout) v.findViewById(R.id.rl_load3);
		imgLoading3 = (ImageView) v.findViewById(R.id.img_loading3);
		imgLoadNoData3 = (ImageView) v.findViewById(R.id.img_no_data3);
		imgLoadFailure3 = (ImageView) v.findViewById(R.id.img_load_failure3);
		// Same retry for the second-hand list; listStatus is passed along, but second-hand
		// requests do not send it.
		imgLoadFailure3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rlBg3.setVisibility(View.VISIBLE);
				imgLoadFailure3.setVisibility(View.GONE);
				imgLoading3.setVisibility(View.VISIBLE);
				mSHandItems.clear();
				secondHandAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				listType = ORDER_LIST_TYPE_SHAND;
				loadDummyDatas(loadType, listType, listStatus);
			}
		});

		// 状态标题栏
		llBtn = (LinearLayout) v.findViewById(R.id.ll_btn);
		btn1 = (Button) v.findViewById(R.id.btn1);
		btn2 = (Button) v.findViewById(R.id.btn2);
		btn3 = (Button) v.findViewById(R.id.btn3);
		btn4 = (Button) v.findViewById(R.id.btn4);
		btn5 = (Button) v.findViewById(R.id.btn5);
		btn6 = (Button) v.findViewById(R.id.btn6);
		btn7 = (Button) v.findViewById(R.id.btn7);
		btn8 = (Button) v.findViewById(R.id.btn8);
		// Six buttons take screenWidth / 4.5 and the last two screenWidth / 3.5. On a 1080-pixel
		// screen that is 240 pixels each and 308 pixels each (308.57 truncated), 2056 pixels in
		// all.
		btn1.setWidth((int) (screenWidth / 4.5));
		btn2.setWidth((int) (screenWidth / 4.5));
		btn3.setWidth((int) (screenWidth / 4.5));
		btn4.setWidth((int) (screenWidth / 4.5));
		btn5.setWidth((int) (screenWidth / 4.5));
		btn6.setWidth((int) (screenWidth / 4.5));
		btn7.setWidth((int) (screenWidth / 3.5));
		btn8.setWidth((int) (screenWidth / 3.5));

		// Each status button follows one pattern: highlight itself, set listStatus to a
		// pipe-joined set of status names, empty the rows of the role's list and reload from
		// offset 0. btn1 sends the empty string.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseOrderStatus(1);
				listStatus = "";
				if (parentActivity.identity.equals("consumer")) {
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, listStatus);
				} else {
					mServerItems.clear();
					serverAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_SERVER;
					loadDummyDatas(loadType, listType, listStatus);
				}
			}
		});

		// btn2 reloads only for the consumer identity; for other identities the click only moves
		// the highlight.
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseOrderStatus(2);
				listStatus = "bc_send";
				if (parentActivity.identity.equals("consumer")) {
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, listStatus);
				}
			}
		});

		// From btn3 on, the status set can depend on the role: btn3, btn6 and btn7 send different
		// sets for consumer and server, while btn4, btn5 and btn8 send the same set for both.
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseOrderStatus(3);
				if (parentActivity.identity.equals("consumer")) {
					listStatus = "p2p_send|bc_catch";
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, listStatus);
				} else {
					listStatus = "bc_catch";
					mServerItems.clear();
					serverAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_SERVER;
					loadDummyDatas(loadType, listType, listStatus);
				}
			}
		});

		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseOrderStatus(4);
				if (parentActivity.identity.equals("consumer")) {
					listStatus = "p2p_agree|bc_agree";
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, listStatus);
				} else {
					listStatus = "p2p_agree|bc_agree";
					mServerItems.clear();
					serverAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_SERVER;
					loadDummyDatas(loadType, listType, listStatus);
				}
			}
		});

		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseOrderStatus(5);
				if (parentActivity.identity.equals("consumer")) {
					listStatus = "p2p_waitserver|bc_waitserver";
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, listStatus);
				} else {
					listStatus = "p2p_waitserver|bc_waitserver";
					mServerItems.clear();
					serverAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_SERVER;
					loadDummyDatas(loadType, listType, listStatus);
				}
			}
		});

		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseOrderStatus(6);
				// The two sets differ only in the commented statuses: the consumer set holds the
				// server_commented values and the server set holds the consumer_commented values.
				if (parentActivity.identity.equals("consumer")) {
					listStatus = "p2p_waitcomment|bc_waitcomment|p2p_server_commented|bc_server_commented";
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, listStatus);
				} else {
					listStatus = "p2p_waitcomment|bc_waitcomment|p2p_consumer_commented|bc_consumer_commented";
					mServerItems.clear();
					serverAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_SERVER;
					loadDummyDatas(loadType, listType, listStatus);
				}
			}
		});

		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseOrderStatus(7);
				// Swapped against btn6: here the consumer set holds the consumer_commented values
				// and the server set the server_commented values, each together with the finish
				// statuses.
				if (parentActivity.identity.equals("consumer")) {
					listStatus = "p2p_consumer_commented|bc_consumer_commented|p2p_finish|bc_finish";
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, listStatus);
				} else {
					listStatus = "p2p_server_commented|bc_server_commented|p2p_finish|bc_finish";
					mServerItems.clear();
					serverAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_SERVER;
					loadDummyDatas(loadType, listType, listStatus);
				}
			}
		});

		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseOrderStatus(8);
				if (parentActivity.identity.equals("consumer")) {
					listStatus = "p2p_deny|p2p_cancel|bc_cancel|bc_deny";
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, listStatus);
				} else {
					listStatus = "p2p_deny|p2p_cancel|bc_cancel|bc_deny";
					mServerItems.clear();
					serverAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_SERVER;
					loadDummyDatas(loadType, listType, listStatus);
				}
			}
		});

		consumerList = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list1);
		// The adapter is built over mDemanderItems itself, so the view changes when that list is
		// cleared or appended to and notifyDataSetChanged is called.
		demanderAdapter = new OrderItemAdapter(getActivity(), mDemanderItems);
		demanderAdapter.setListener(new OrderItemAdapter.OrderItemAdapterListener() {

			@Override
			public void onItemClick(List<OrderItem> datas, int position) {
				// The tap is acted on only when the adapter reports the consumer row list.
				// position then indexes mDemanderDatas as well, which relies on rows and models
				// staying aligned. The row's new-mark is cleared before the detail screen opens
				// with the order and its need.
				if (datas.equals(mDemanderItems)) {
					demanderAdapter.updateIsHaveNewness(position, false);
					Intent intent = new Intent(getActivity(),
							OrderDetailActivity.class);
					intent.putExtra("odata", mDemanderDatas.get(position));
					intent.putExtra("ndata", mDemanderDatas.get(position).need);
					intent.putExtra("isFrom", "OrderFragmentConsumer");
					getActivity().startActivity(intent);
				}
			}

			@Override
			public void onItemLongClick(List<OrderItem> datas, int position) {
			}
		});

		consumerList.setAdapter(demanderAdapter);
		// Pull down empties the rows and reloads from offset 0; pull up asks for the next page
		// starting at the current row count. Both use the shared listType and listStatus fields
		// rather than naming the consumer list.
		consumerList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mDemanderItems.clear();
				demanderAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType, listType, listStatus);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadType = ApiConfig.HTTP_LOAD_MORE;
				loadDummyDatas(loadType, listType, listStatus);
			}
		});

		serverList = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list2);
		serverAdapter = new OrderItemAdapter(getActivity(), mServerItems);
		serverAdapter.setListener(new OrderItemAdapter.OrderItemAdapterListener() {

			@Override
			public void onItemClick(List<OrderItem> datas, int position) {
				if (datas.equals(mServerItems)) {
					serverAdapter.updateIsHaveNewness(position, false);
					Intent intent = new Intent(getActivity(),
							OrderDetailActivity.class);
					intent.putExtra("odata", mServerDatas.get(position));
					intent.putExtra("ndata", mServerDatas.get(position).need);
					intent.putExtra("isFrom", "OrderFragmentServer");
					getActivity().startActivity(intent);
				}
			}

			@Override
			public void onItemLongClick(List<OrderItem> datas, int position) {

			}

		});
		// Same pull handling for the server list, again driven by the shared fields.
		serverList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mServerItems.clear();
				serverAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType, listType, listStatus);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadType = ApiConfig.HTTP_LOAD_MORE;
				loadDummyDatas(loadType, listType, listStatus);
			}
		});
		serverList.setAdapter(serverAdapter);

		SHandOrderList = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list3);
		secondHandAdapter = new SecondHandOrderAdapter(getActivity(),
				mSHandItems);
		// Pull handling for the second-hand list; load-more offsets come from mSHandItems.size().
		SHandOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mSHandItems.clear();
				secondHandAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				loadDummyDatas(loadType, listType, listStatus);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadType = ApiConfig.HTTP_LOAD_MORE;
				loadDummyDatas(loadType, listType, listStatus);
			}
		});
		// A tap uses the row position to look up mSHandDatas and passes only its shand part to the
		// detail screen.
		SHandOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						SHandDetailActivity.class);
				intent.putExtra("shand", mSHandDatas.get(position).shand);
				getActivity().startActivity(intent);
			}
		});
		SHandOrderList.setAdapter(secondHandAdapter);
	}

	/*
	 * 从API接口请求订单数据，在网络请求的回调中更新数据源mDemanderDatas,mServerDatas,mSHandDatas
	 */
	private void loadDummyDatas(int load, int listType, String status) {
		// params stays null when load is neither a reload nor a load-more, and then no request is
		// sent.
		JSONObject params = null;
		// The mark Bundle travels with the request and comes back in the callback. Its listType
		// and loadType decide which lists the answer touches, so a late answer still lands in the
		// list it was asked for, even after the user switched lists.
		Bundle marks = new Bundle();
		marks.putInt("listType", listType);
		marks.putInt("loadType", load);
		if (listType == ORDER_LIST_TYPE_CONSUMER
				|| listType == ORDER_LIST_TYPE_SERVER) {
			// 调用获取订单的接口
			if (load == ApiConfig.HTTP_RELOAD) {
				// The boolean selects consumer-side or server-side orders for the user; a reload
				// starts at offset 0.
				params = PostParams.getUserOrdersPosts(gc.userId,
						listType == ORDER_LIST_TYPE_CONSUMER, status, 0,
						ApiConfig.CNT_PER_LOAD);
			} else if (load == ApiConfig.HTTP_LOAD_MORE) {
				// Load-more starts at the number of rows already shown: with 20 rows it asks for
				// CNT_PER_LOAD orders from offset 20 on.
				params = PostParams.getUserOrdersPosts(gc.userId,
						listType == ORDER_LIST_TYPE_CONSUMER, status,
						listType == ORDER_LIST_TYPE_CONSUMER ? mDemanderItems
								.size() : mServerItems.size(),
						ApiConfig.CNT_PER_LOAD);
			}
			if (params != null)
				ApiClent.getUserOrders(params, marks, this);
		} else if (listType == ORDER_LIST_TYPE_SHAND) {
			// 二手订单
			if (load == ApiConfig.HTTP_RELOAD) {
				// Second-hand requests carry no status filter.
				params = PostParams.getSecondHandOrdersPosts(gc.userId, 0,
						ApiConfig.CNT_PER_LOAD);
			} else if (load == ApiConfig.HTTP_LOAD_MORE) {
				params = PostParams.getSecondHandOrdersPosts(gc.userId,
						mSHandItems.size(), ApiConfig.CNT_PER_LOAD);
			}
			if (params != null)
				ApiClent.getSecondHandOrders(params, marks, this);
		}
	}

	/**
	 * Refreshes the adapter of the given list on the UI thread, then ends the pull state on all
	 * three lists whatever the type. Does nothing when the fragment is detached. When called on
	 * the UI thread, runOnUiThread runs the task at once.
	 */
	private void notifyDataChange(final int listType) {
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shares the monitor of the synchronized onSuccess, so an adapter is not
					// notified while onSuccess holds the lock.
					synchronized (OrderFragment.this) {
						if (listType == ORDER_LIST_TYPE_CONSUMER)
							demanderAdapter.notifyDataSetChanged();
						else if (listType == ORDER_LIST_TYPE_SERVER)
							serverAdapter.notifyDataSetChanged();
						else if (listType == ORDER_LIST_TYPE_SHAND)
							secondHandAdapter.notifyDataSetChanged();
					}
					serverList.onRefreshComplete();
					consumerList.onRefreshComplete();
					SHandOrderList.onRefreshComplete();
				}
			});
	}

	/*
	 * 从详细的数据模型结构中复制得到item数据
	 */
	private OrderItem itemFromModel(OrderModel o) {
		// Builds a display row from an order model. The first need picture, URL-decoded as UTF-8,
		// becomes the head image, otherwise a default drawable is used; the order status goes into
		// the name field.
		OrderItem item = new OrderItem();
		// If decoding throws, the row keeps neither an image URL nor the default drawable.
		if (o.need.pics != null && o.need.pics.size() != 0) {
			try {
				String imgsUrl = URLDecoder.decode(
						o.need.pics.get(0), "utf-8");
				item.setHeadImg(imgsUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			item.setHeadImgId(R.drawable.pic_item_default);
		}
		item.setName(o.status);
		item.setUpTime(o.uptime);
		item.setServerTime(o.need.serverTime);
		// A null need or category throws out of this method; onSuccess catches that per row, logs
		// the counts and adds no row for that model.
		item.setCategoryText(o.need.category.text);
		item.setContext(getActivity());
		// The tag comes from the fragment's listType field when the answer is handled, not from
		// the request's mark.
		if (listType == ORDER_LIST_TYPE_CONSUMER)
			item.setID("consumer");
		else if (listType == ORDER_LIST_TYPE_SERVER)
			item.setID("server");
		return item;
	}

	/**
	 * Builds a second-hand row from the first shand picture (URL-decoded as UTF-8, or a default
	 * drawable when there is none), the status, the category text, both prices as text and the
	 * update time. A decode failure leaves the row with no picture set.
	 */
	private SHandOrderItem shandItemFromModel(SHandOrderModel o) {
		SHandOrderItem item = new SHandOrderItem();
		if (o.shand.pics != null && o.shand.pics.size() != 0) {
			try {
				String imgsUrl = URLDecoder.decode(
						o.shand.pics.get(0), "utf-8");
				item.setPic(imgsUrl);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("EE:" + e);
			}
		} else {
			item.setPicId(R.drawable.pic_item_default);
		}
		item.setStatus(o.status);
		item.setCategory(o.shand.category.text);
		// Concatenating with an empty string turns the price into text whatever its numeric type;
		// a price of 30 becomes "30".
		item.setSellPrice(o.shand.sellPrice + "");
		item.setOldPrice(o.shand.buyPrice + "");
		item.setTime(o.uptime);
		return item;
	}

	/**
	 * Fills the list named by the mark: it parses each JSON entry into a model, appends the
	 * models, builds one row per new model, then notifies the adapter and shows either the list or
	 * the no-data image. An answer for another method, or a user-orders answer whose list type is
	 * neither consumer nor server, changes nothing.
	 */
	@Override
	synchronized public void onSuccess(final String methord, final Bundle mark,
			final JSONArray data) {
		// The answer comes on the network thread; the lists are changed on the UI thread, where the
		// list views read them, and not once the fragment is detached.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null)
							onSuccess(methord, mark, data);
					}
				});
			// The network thread returns here; the work runs in the re-entered call on the UI
			// thread, which passes the looper check.
			return;
		}
		// Read from the request's mark, not the current fields, so an answer applies to the list
		// and load kind it was requested for.
		int orderListType = mark.getInt("listType");
		int orderLoadType = mark.getInt("loadType");
		if (methord.equals(ApiConfig.METHOD_GET_SECONDHAND_ORDERS)) {
			// A reload clears the models and the rows, also those another reload's answer added
			// since the rows were cleared. A load-more appends after the rows shown; models past
			// them are left from a reload that failed after clearing the rows.
			if (orderLoadType == ApiConfig.HTTP_RELOAD) {
				mSHandDatas.clear();
				mSHandItems.clear();
			}
			mSHandDatas.subList(mSHandItems.size(), mSHandDatas.size()).clear();

			// Models before this index already have rows. Example: a load-more with 20 rows and 25
			// models trims to 20, sets of to 20, adds this page's models at 20, 21 and so on, and
			// builds rows from of + i.
			int of = mSHandDatas.size();

			// Parsing stops at the first bad entry, and the method returns without building rows
			// or notifying; models added in this pass stay past the rows until the next answer
			// trims them.
			for (int i = 0; i < data.length(); i++) {
				String parseStr = "";
				try {
					parseStr = data.getString(i);
					parseStr = ApiClent.replaceArrayJsonStr(parseStr);
					SHandOrderModel sm = GsonObject
							.fromJsonStr(parseStr, SHandOrderModel.class);
					mSHandDatas.add(sm);
				} catch (Exception e) {
					e.printStackTrace();
					// Logs only the entry from character 610 on: a 700-character entry logs its
					// last 90 characters, and a shorter one logs only the prefix text.
					Log.v(LOG_TAG, "err str(438-??):"
							+ parseStr.substring(Math.min(610, parseStr.length()), parseStr.length()));
					return;
				}
			}
			// Rows are built from of + i so that row i matches model i; a row that fails to build
			// is logged with the three counts and left out, so the row list ends shorter than the
			// model list.
			for (int i = 0; i < data.length(); i++) {
				try {
					mSHandItems.add(shandItemFromModel(mSHandDatas.get(of + i)));
				} catch (Exception e) {
					e.printStackTrace();
					Log.v(LOG_TAG,
							String.format(
									"jsonDataCnt = %d itemCnt = %d  modelDataCnt = %d",
									data.length(), mSHandItems.size(),
									mSHandDatas.size()));
				}
			}

			notifyDataChange(orderListType);
			// The overlay depends on the total model count, not on this page: an empty load-more
			// page with rows already shown still hides the overlay, and a reload with no entries
			// shows the no-data image.
			if (mSHandDatas.size() != 0) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rlBg3.setVisibility(View.GONE);
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rlBg3.setVisibility(View.VISIBLE);
						imgLoading3.setVisibility(View.GONE);
						imgLoadFailure3.setVisibility(View.GONE);
						imgLoadNoData3.setVisibility(View.VISIBLE);
					}
				});
			}
			return;
		}

		if (methord.equals(ApiConfig.METHOD_GET_USER_ORDERS)) {
			// Same steps as the second-hand branch, on the consumer model and row lists.
			if (orderListType == ORDER_LIST_TYPE_CONSUMER) {
				if (orderLoadType == ApiConfig.HTTP_RELOAD) {
					mDemanderDatas.clear();
					mDemanderItems.clear();
				}
				mDemanderDatas.subList(mDemanderItems.size(), mDemanderDatas.size()).clear();

				int of = mDemanderDatas.size();

				for (int i = 0; i < data.length(); i++) {
					String parseStr = "";
					try {
						parseStr = data.getString(i);
						parseStr = ApiClent.replaceArrayJsonStr(parseStr);
						OrderModel sm = GsonObject.fromJsonStr(
								parseStr, OrderModel.class);
						mDemanderDatas.add(sm);
					} catch (Exception e) {
						e.printStackTrace();
						// Logs the entry from character 430 on, or only the prefix text when the
						// entry is shorter.
						Log.v(LOG_TAG, "err str(570-??)--->  "
								+ parseStr.substring(Math.min(430, parseStr.length()), parseStr.length()));
						return;
					}
				}
				for (int i = 0; i < data.length(); i++) {
					try {
						mDemanderItems
								.add(itemFromModel(mDemanderDatas.get(of + i)));
					} catch (Exception e) {
						e.printStackTrace();
						Log.v(LOG_TAG,
								String.format(
										"jsonDataCnt = %d itemCnt = %d  modelDataCnt = %d",
										data.length(), mDemanderItems.size(),
										mDemanderDatas.size()));
					}
				}
				notifyDataChange(orderListType);
				if (mDemanderDatas.size() != 0) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rlBg.setVisibility(View.GONE);
						}
					});
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rlBg.setVisibility(View.VISIBLE);
							imgLoading.setVisibility(View.GONE);
							imgLoadFailure.setVisibility(View.GONE);
							imgLoadNoData.setVisibility(View.VISIBLE);
						}
					});
				}

				return;
			}

			// Server branch, with the same steps; a bad entry returns without logging, and a
			// non-empty result also hides all three overlay images.
			if (orderListType == ORDER_LIST_TYPE_SERVER) {

				if (orderLoadType == ApiConfig.HTTP_RELOAD) {
					mServerDatas.clear();
					mServerItems.clear();
				}
				mServerDatas.subList(mServerItems.size(), mServerDatas.size()).clear();

				int of = mServerDatas.size();

				for (int i = 0; i < data.length(); i++) {
					try {
						String parseStr = data.getString(i);
						parseStr = ApiClent.replaceArrayJsonStr(parseStr);
						OrderModel sm = GsonObject.fromJsonStr(
								parseStr, OrderModel.class);
						mServerDatas.add(sm);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}

				for (int i = 0; i < data.length(); i++) {
					try {
						mServerItems
								.add(itemFromModel(mServerDatas.get(of + i)));
					} catch (Exception e) {
						e.printStackTrace();
						Log.v(LOG_TAG,
								String.format(
										"jsonDataCnt = %d itemCnt = %d  modelDataCnt = %d",
										data.length(), mServerItems.size(),
										mServerDatas.size()));
					}
				}

				notifyDataChange(orderListType);
				if (mServerDatas.size() != 0) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rlBg2.setVisibility(View.GONE);
							imgLoading2.setVisibility(View.GONE);
							imgLoadFailure2.setVisibility(View.GONE);
							imgLoadNoData2.setVisibility(View.GONE);
						}
					});
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rlBg2.setVisibility(View.VISIBLE);
							imgLoading2.setVisibility(View.GONE);
							imgLoadFailure2.setVisibility(View.GONE);
							imgLoadNoData2.setVisibility(View.VISIBLE);
						}
					});
				}

				return;
			}
		}
	}

	/**
	 * Ends the pull state and re-notifies the list's adapter, then shows the failure image over
	 * the list the request was for. Tapping that image starts the retry set up in init. The model
	 * and row lists are not changed.
	 */
	@Override
	public void onFailure(String methord, Bundle mark, String message) {
		final int orderListType = mark.getInt("listType");

		notifyDataChange(orderListType);
		// notifyDataChange checks attachment itself; this check guards the overlay task.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orderListType == ORDER_LIST_TYPE_CONSUMER) {
					rlBg.setVisibility(View.VISIBLE);
					imgLoading.setVisibility(View.GONE);
					imgLoadNoData.setVisibility(View.GONE);
					imgLoadFailure.setVisibility(View.VISIBLE);
				} else if (orderListType == ORDER_LIST_TYPE_SERVER) {
					rlBg2.setVisibility(View.VISIBLE);
					imgLoading2.setVisibility(View.GONE);
					imgLoadNoData2.setVisibility(View.GONE);
					imgLoadFailure2.setVisibility(View.VISIBLE);
				} else if (orderListType == ORDER_LIST_TYPE_SHAND) {
					rlBg3.setVisibility(View.VISIBLE);
					imgLoading3.setVisibility(View.GONE);
					imgLoadNoData3.setVisibility(View.GONE);
					imgLoadFailure3.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Only ends the pull state and re-notifies the adapter; the overlay images are left as they
	 * were.
	 */
	@Override
	public void onError(String methord, Bundle mark, Exception e) {
		int orderListType = mark.getInt("listType");
		notifyDataChange(orderListType);
	}

	/**
	 * StatService.onResume and onPause are called in pairs so the statistics library can time this
	 * page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Highlights button number status (1 to 8) in red on the pic_status_bg background and turns
	 * the other seven grey with no background; any other number changes nothing. Needs an attached
	 * activity for the drawable lookup.
	 */
	private void ChooseOrderStatus(int status) {
		switch (status) {
		case 1:
			btn1.setTextColor(colorRed);
			btn2.setTextColor(colorGrey);
			btn3.setTextColor(colorGrey);
			btn4.setTextColor(colorGrey);
			btn5.setTextColor(colorGrey);
			btn6.setTextColor(colorGrey);
			btn7.setTextColor(colorGrey);
			btn8.setTextColor(colorGrey);

			btn1.setBackground(getActivity().getResources().getDrawable(
					R.drawable.pic_status_bg));
			btn2.setBackground(null);
			btn3.setBackground(null);
			btn4.setBackground(null);
			btn5.setBackground(null);
			btn6.setBackground(null);
			btn7.setBackground(null);
			btn8.setBackground(null);
			break;
		case 2:
			btn1.setTextColor(colorGrey);
			btn2.setTextColor(colorRed);
			btn3.setTextColor(colorGrey);
			btn4.setTextColor(colorGrey);
			btn5.setTextColor(colorGrey);
			btn6.setTextColor(colorGrey);
			btn7.setTextColor(colorGrey);
			btn8.setTextColor(colorGrey);

			btn1.setBackground(null);
			btn2.setBackground(getActivity().getResources().getDrawable(
					R.drawable.pic_status_bg));
			btn3.setBackground(null);
			btn4.setBackground(null);
			btn5.setBackground(null);
			btn6.setBackground(null);
			btn7.setBackground(null);
			btn8.setBackground(null);
			break;
		case 3:
			btn1.setTextColor(colorGrey);
			btn2.setTextColor(colorGrey);
			btn3.setTextColor(colorRed);
			btn4.setTextColor(colorGrey);
			btn5.setTextColor(colorGrey);
			btn6.setTextColor(colorGrey);
			btn7.setTextColor(colorGrey);
			btn8.setTextColor(colorGrey);

			btn1.setBackground(null);
			btn2.setBackground(null);
			btn3.setBackground(getActivity().getResources().getDrawable(
					R.drawable.pic_status_bg));
			btn4.setBackground(null);
			btn5.setBackground(null);
			btn6.setBackground(null);
			btn7.setBackground(null);
			btn8.setBackground(null);
			break;
		case 4:
			btn1.setTextColor(colorGrey);
			btn2.setTextColor(colorGrey);
			btn3.setTextColor(colorGrey);
			btn4.setTextColor(colorRed);
			btn5.setTextColor(colorGrey);
			btn6.setTextColor(colorGrey);
			btn7.setTextColor(colorGrey);
			btn8.setTextColor(colorGrey);

			btn1.setBackground(null);
			btn2.setBackground(null);
			btn3.setBackground(null);
			btn4.setBackground(getActivity().getResources().getDrawable(
					R.drawable.pic_status_bg));
			btn5.setBackground(null);
			btn6.setBackground(null);
			btn7.setBackground(null);
			btn8.setBackground(null);
			break;
		case 5:
			btn1.setTextColor(colorGrey);
			btn2.setTextColor(colorGrey);
			btn3.setTextColor(colorGrey);
			btn4.setTextColor(colorGrey);
			btn5.setTextColor(colorRed);
			btn6.setTextColor(colorGrey);
			btn7.setTextColor(colorGrey);
			btn8.setTextColor(colorGrey);

			btn1.setBackground(null);
			btn2.setBackground(null);
			btn3.setBackground(null);
			btn4.setBackground(null);
			btn5.setBackground(getActivity().getResources().getDrawable(
					R.drawable.pic_status_bg));
			btn6.setBackground(null);
			btn7.setBackground(null);
			btn8.setBackground(null);
			break;
		case 6:
			btn1.setTextColor(colorGrey);
			btn2.setTextColor(colorGrey);
			btn3.setTextColor(colorGrey);
			btn4.setTextColor(colorGrey);
			btn5.setTextColor(colorGrey);
			btn6.setTextColor(colorRed);
			btn7.setTextColor(colorGrey);
			btn8.setTextColor(colorGrey);

			btn1.setBackground(null);
			btn2.setBackground(null);
			btn3.setBackground(null);
			btn4.setBackground(null);
			btn5.setBackground(null);
			btn6.setBackground(getActivity().getResources().getDrawable(
					R.drawable.pic_status_bg));
			btn7.setBackground(null);
			btn8.setBackground(null);
			break;
		case 7:
			btn1.setTextColor(colorGrey);
			btn2.setTextColor(colorGrey);
			btn3.setTextColor(colorGrey);
			btn4.setTextColor(colorGrey);
			btn5.setTextColor(colorGrey);
			btn6.setTextColor(colorGrey);
			btn7.setTextColor(colorRed);
			btn8.setTextColor(colorGrey);

			btn1.setBackground(null);
			btn2.setBackground(null);
			btn3.setBackground(null);
			btn4.setBackground(null);
			btn5.setBackground(null);
			btn6.setBackground(null);
			btn7.setBackground(getActivity().getResources().getDrawable(
					R.drawable.pic_status_bg));
			btn8.setBackground(null);
			break;

		case 8:
			btn1.setTextColor(colorGrey);
			btn2.setTextColor(colorGrey);
			btn3.setTextColor(colorGrey);
			btn4.setTextColor(colorGrey);
			btn5.setTextColor(colorGrey);
			btn6.setTextColor(colorGrey);
			btn7.setTextColor(colorGrey);
			btn8.setTextColor(colorRed);

			btn1.setBackground(null);
			btn2.setBackground(null);
			btn3.setBackground(null);
			btn4.setBackground(null);
			btn5.setBackground(null);
			btn6.setBackground(null);
			btn7.setBackground(null);
			btn8.setBackground(getActivity().getResources().getDrawable(
					R.drawable.pic_status_bg));
			break;

		}
	}

	/**
	 * Opens the list chooser below the navigation bar, marks the list now shown and wires its two
	 * rows: row 1 returns to the user's own order list, row 2 switches to second-hand orders.
	 */
	private void showChooseListDialog() {
		final ChooseListDialog dialog = new ChooseListDialog(getActivity());
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Anchors the window at the top left, moves it down by a fourteenth of the screen height
		// and stretches it to full width; on a 1920-pixel-high screen y is 137 (137.14 truncated).
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = 0; // 新位置X坐标
		lp.y = screenHeight / 14; // 新位置Y坐标
		lp.width = screenWidth; // 宽度
		dialogWindow.setAttributes(lp);

		// 初始化dialog中的view
		tvList1 = (TextView) dialog.findViewById(R.id.tv_list1);
		tvList2 = (TextView) dialog.findViewById(R.id.tv_list2);
		imgChoose = (ImageView) dialog.findViewById(R.id.img_choose);
		imgChoose2 = (ImageView) dialog.findViewById(R.id.img_choose2);
		rlLine1 = (RelativeLayout) dialog.findViewById(R.id.rl_line1);
		rlLine2 = (RelativeLayout) dialog.findViewById(R.id.rl_line2);

		// The marked row is chosen by comparing the navigation title with the title of the user's
		// own list; any other title, such as the second-hand one, marks row 2.
		if (parentActivity.identity.equals("consumer")) {
			if (nav.getTitleText().toString().equals("买家订单")) {
				imgChoose.setVisibility(View.VISIBLE);
				imgChoose2.setVisibility(View.GONE);
				tvList1.setTextColor(colorRed);
				tvList2.setTextColor(colorGrey);
			} else {
				imgChoose.setVisibility(View.GONE);
				imgChoose2.setVisibility(View.VISIBLE);
				tvList1.setTextColor(colorGrey);
				tvList2.setTextColor(colorRed);
			}
		} else {
			// For identities other than consumer, row 1 is relabeled with the server title.
			tvList1.setText("卖家订单");
			if (nav.getTitleText().toString().equals("卖家订单")) {
				imgChoose.setVisibility(View.VISIBLE);
				imgChoose2.setVisibility(View.GONE);
				tvList1.setTextColor(colorRed);
				tvList2.setTextColor(colorGrey);
			} else {
				imgChoose.setVisibility(View.GONE);
				imgChoose2.setVisibility(View.VISIBLE);
				tvList1.setTextColor(colorGrey);
				tvList2.setTextColor(colorRed);
			}
		}

		// Row 1 restores the status bar and the role's list and reloads with an empty status.
		// listStatus and the button highlight are not reset, so a later pull-down sends the last
		// status chosen.
		rlLine1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (parentActivity.identity.equals("consumer")) {
					nav.setTitleText("买家订单");
					llBtn.setVisibility(View.VISIBLE);
					rlTab1.setVisibility(View.VISIBLE);
					rlTab2.setVisibility(View.GONE);
					rlTab3.setVisibility(View.GONE);
					mDemanderItems.clear();
					demanderAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_CONSUMER;
					loadDummyDatas(loadType, listType, "");
				} else {
					nav.setTitleText("卖家订单");
					llBtn.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.GONE);
					rlTab1.setVisibility(View.GONE);
					rlTab2.setVisibility(View.VISIBLE);
					rlTab3.setVisibility(View.GONE);
					mServerItems.clear();
					serverAdapter.notifyDataSetChanged();
					loadType = ApiConfig.HTTP_RELOAD;
					listType = ORDER_LIST_TYPE_SERVER;
					loadDummyDatas(loadType, listType, "");
				}
				dialog.dismiss();
			}
		});

		// Row 2 hides the status bar, shows tab3 and reloads the second-hand list from offset 0.
		rlLine2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 第三页列表：二手订单列表
				nav.setTitleText("二手订单");
				llBtn.setVisibility(View.GONE);
				rlTab1.setVisibility(View.GONE);
				rlTab2.setVisibility(View.GONE);
				rlTab3.setVisibility(View.VISIBLE);
				mSHandItems.clear();
				secondHandAdapter.notifyDataSetChanged();
				loadType = ApiConfig.HTTP_RELOAD;
				listType = ORDER_LIST_TYPE_SHAND;
				loadDummyDatas(loadType, listType, "");
				dialog.dismiss();
			}
		});
	}
}
