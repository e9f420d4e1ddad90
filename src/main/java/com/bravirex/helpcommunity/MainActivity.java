package com.bravirex.helpcommunity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.activity.CategoryActivity;
import com.bravirex.helpcommunity.activity.FastOrderActivity;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.api.XmppClient;
import com.bravirex.helpcommunity.app.HelpCommunityApplication;
import com.bravirex.helpcommunity.fragment.MainFragmentConsumer;
import com.bravirex.helpcommunity.fragment.MainFragmentServer;
import com.bravirex.helpcommunity.fragment.MsgFragment;
import com.bravirex.helpcommunity.fragment.MsgServerFragment;
import com.bravirex.helpcommunity.fragment.NotifyFragment;
import com.bravirex.helpcommunity.fragment.OrderFragment;
import com.bravirex.helpcommunity.im.activity.ActivitySupport;
import com.bravirex.helpcommunity.im.manager.MessageManager;
import com.bravirex.helpcommunity.im.model.ChartHisBean;
import com.bravirex.helpcommunity.im.model.LoginConfig;
import com.bravirex.helpcommunity.im.model.Notice;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.model.ChatNotifyItem;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.WatingDialog;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ActivitySupport implements ApiClent.ClientCallback {

	private Fragment homeFragmentConsumer, homeFragmentServer,nofityFragment,myFragment,myServerFragment,orderFragment;
	private LinearLayout ll_home, ll_order_list, ll_nearby,	ll_notify, ll_my;
	private RadioButton ra_home_bt, ra_contract_bt, ra_nearby_bt,ra_notify_bt, ra_my_bt;
	private TextView tvNews;

	public ImageView imgTips;
	private Context context;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean isShowTeachView;
	private Drawable tipDrawable1,tipDrawable2,tipDrawable3,tipDrawable4;
		
	XmppClient xc;
	String isfromNeedDetail = "";
	public String identity = "consumer";// 判断身份；
	public Boolean consumerIsDelete = false; // 判断我的消费者界面是否需要删除；true界面删除
	public Boolean serverIsDelete = false; // 判断我的服务者界面是否需要删除；true界面删除
	
	public WatingDialog watingDialog;
	int lastX, lastY;
	int lastX1, lastY1;
	int screenWidth, screenHeight;
	int dx = 0, dy = 0;
	public int categorySum = 0;
	public boolean canCategoty=false;
	private Button btnOK;
	private EditText edtName;
	private UserModel me = new UserModel();
	private RelativeLayout rlMale, rlFemale;
	private ImageView imgMale, imgFemale, imgMaleno, imgFemaleno;
	private TextView tvName, tvMale, tvFemale;
	private int colorRed, colorGrey, colorBlue;
	public SkillCategoryModel category;
	private List<ChatNotifyItem> mDatas = new ArrayList<ChatNotifyItem>();
	private List<ChartHisBean> lastMsgNotices = new ArrayList<ChartHisBean>();
	private ContacterReceiver receiver = null;
	private boolean isNotifyFragment = false;
	private int notifySum;
	private int clicknum = 0;

	// 选择的技能id
	public int skillId = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gc.loadFromLocal(this);
		if(gc.userId != 0){
			xc = XmppClient.getInstance();
			startApiUpdateService();
			XmppUserLogin();
		}
		setContentView(R.layout.activity_main);
		context = this;
		
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		//判断是不是第一次进入应用
		preferences = getSharedPreferences("HelpcommunityMain", Context.MODE_PRIVATE);
		editor = preferences.edit();
		imgTips = (ImageView)findViewById(R.id.img_tips);
		isShowTeachView = preferences.getBoolean("isShowTeach", false);
		tipDrawable1 = this.getResources().getDrawable(R.drawable.pic_consumer1);
		tipDrawable2 = this.getResources().getDrawable(R.drawable.pic_consumer2);
		tipDrawable3 = this.getResources().getDrawable(R.drawable.pic_consumer3);
		tipDrawable4 = this.getResources().getDrawable(R.drawable.pic_consumer4); 
		if(!isShowTeachView)
		{
			imgTips.setVisibility(View.VISIBLE);
			imgTips.setBackground(tipDrawable1);
			imgTips.setOnClickListener(new View.OnClickListener(){
			    @SuppressLint("NewApi")
				@Override
			    public void onClick(View arg0) {
				if(clicknum==0)
					     imgTips.setBackground(tipDrawable2);
				 else if(clicknum==1)
					     imgTips.setBackground(tipDrawable3);
				 else if(clicknum==2)
					     imgTips.setBackground(tipDrawable4);
				else{
				 editor.putBoolean("isShowTeach", true);
				 editor.commit();
				 imgTips.setVisibility(View.GONE);
				    }
				clicknum = clicknum+1;
				}
				});
		}
		
	     if(gc.userId!=0&&gc.me.name.length()==0)
	    	 showSetNameSex();

		context = this;
		// 设置渠道号
		StatService.setAppChannel(this, "十八帮官网", true);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(1);
		// APP 启动时发送上次未发送成功的数据
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
		StatService.setSessionTimeOut(1);
		StatService.setDebugOn(true);
		init();

		if (getIntent().getStringExtra("isfromNeedDetail") != null) {
			isfromNeedDetail = getIntent().getStringExtra("isfromNeedDetail");
			identity = getIntent().getBooleanExtra("IsConsumer", true) ? "consumer"
					: "server";
			if (isfromNeedDetail.equals("fromNeedDetail")) {
				changeFrament(orderFragment, null, "orderFragment");
				if (identity.equals("consumer")) {
					changeRadioButtonImage(ra_contract_bt.getId(),
							"consumer");
				} else {
					changeRadioButtonImage(ra_contract_bt.getId(),
							"server");
				}
				checkRadioButton(R.id.ra_contract_bt);
			}else if (isfromNeedDetail.equals("fromBackNeed")) {
				changeFrament(homeFragmentServer, null, "homeFragmentServer");
				changeRadioButtonImage(R.id.ra_home_bt,
						"server");
				checkRadioButton(R.id.ra_home_bt);
			}
		}

		ll_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNotifyFragment = false;
				if (identity.equals("consumer")) {
					if (!consumerIsDelete) {
						changeFrament(homeFragmentConsumer, null,
								"homeFragmentConsumer");
						changeRadioButtonImage(R.id.ra_home_bt,
								"consumer");
						checkRadioButton(R.id.ra_home_bt);
					}
				} else {
					if (!serverIsDelete) {
						changeFrament(homeFragmentServer, null,
								"homeFragmentServer");
						changeRadioButtonImage(R.id.ra_home_bt,
								"server");
						checkRadioButton(R.id.ra_home_bt);
					}

				}
			}
		});

		ll_order_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gc.userId==0)
				{
					MainActivity.this.finish();
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("activity", MainActivity.class);
					startActivity(i);
				}
				else
				{
				isNotifyFragment = false;
				if ((!consumerIsDelete) && (!serverIsDelete)) {
					changeFrament(orderFragment, null, "orderFragment");
					if (identity.equals("consumer")) {
						changeRadioButtonImage(R.id.ra_contract_bt,
								"consumer");
					} else {
						changeRadioButtonImage(R.id.ra_contract_bt,
								"server");
					}
					checkRadioButton(R.id.ra_contract_bt);
				}
				}
			}
		});

		ll_nearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gc.userId==0)
				{
					MainActivity.this.finish();
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("activity", MainActivity.class);
					startActivity(i);
				}
				else
				{
				isNotifyFragment = false;
				if (identity.equals("consumer")) {
					if (!consumerIsDelete) {
						Intent intent = new Intent(context,
								FastOrderActivity.class);
						startActivity(intent);
					}
				} else { // 服务者界面跳转
					if (!serverIsDelete) {
						Intent to = new Intent(context, CategoryActivity.class);
						to.putExtra("isServer", true);
						startActivityForResult(to,
								1009);
					}
				}
				}
			}
		});


		// 通知页面
		ll_notify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gc.userId==0)
				{
					MainActivity.this.finish();
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("activity", MainActivity.class);
					startActivity(i);
				}
				else
				{
					isNotifyFragment = true;
					if (tvNews.getVisibility() == View.VISIBLE) {
						tvNews.setVisibility(View.GONE);
						notifySum = 0;
					}
					if ((!consumerIsDelete) && (!serverIsDelete)) {
						changeFrament(nofityFragment, null,
								"nofityFragment");
						if (identity.equals("consumer")) {
							changeRadioButtonImage(R.id.ra_notify_bt,
									"consumer");
						} else {
							changeRadioButtonImage(R.id.ra_notify_bt,
									"server");
						}
						checkRadioButton(R.id.ra_notify_bt);
					}
				}
			}
		});

		ll_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNotifyFragment = false;
				if (identity.equals("consumer")) {
					if (!consumerIsDelete) {
						changeFrament(myFragment, null, "myFragment");
						changeRadioButtonImage(R.id.ra_my_bt,
								"consumer");
						checkRadioButton(R.id.ra_my_bt);
					}
				} else {
					if (!serverIsDelete) {
						changeFrament(myServerFragment, null,
								"myServerFragment");
						changeRadioButtonImage(R.id.ra_my_bt,
								"server");
						checkRadioButton(R.id.ra_my_bt);
					}

				}
			}
		});
		if (isShowTeachView&&gc.me.name.length()>0&&gc.categories.size()==0) {
			sendNotifyBroadcast("action.notify.update_baseinfo");
			watingDialog = new WatingDialog(context);
			watingDialog.show();
			watingDialog.setCancelable(false);
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.notify.update_all_skill_category");
			registerReceiver(receiverCategory, filter);
		}
	}
	
	private void XmppUserLogin()
	{
		//用户登录
		new Thread() {
			public void run() {
			    String s = "";
				boolean res = false;
					if(gc.me.xmpp_uid.contains("@"))
						s = gc.me.xmpp_uid.split("@")[0];
					 res = xc.login(s,gc.me.xmpp_pwd);
				
				if(res){
					final String ss = s;
					runOnUiThread(new Runnable() {
						public void run() {
							 LoginConfig config = xc.getLoginConfig();
							 config.setPassword(gc.me.xmpp_pwd);
							 config.setUsername(ss);
							 config.setRemember(true);
							 config.setAutoLogin(true);
							 config.setNovisible(false);
							 
							 saveLoginConfig(config);
							 startService();
						}
					});
				}
				else{
					runOnUiThread(new Runnable(){
						public void run() {
						}
					});
				}
			}
		}.start();
	}
	private void init() {
		ra_home_bt = (RadioButton) findViewById(R.id.ra_home_bt);
		ra_contract_bt = (RadioButton) findViewById(R.id.ra_contract_bt);
		ra_nearby_bt = (RadioButton) findViewById(R.id.ra_nearby_bt);
		ra_notify_bt = (RadioButton) findViewById(R.id.ra_notify_bt);
		ra_my_bt = (RadioButton) findViewById(R.id.ra_my_bt);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_order_list = (LinearLayout) findViewById(R.id.ll_order_list);
		ll_nearby = (LinearLayout) findViewById(R.id.ll_nearby);
		ll_notify = (LinearLayout) findViewById(R.id.ll_notify);
		ll_my = (LinearLayout) findViewById(R.id.ll_me);
		

		homeFragmentConsumer = new MainFragmentConsumer();
		homeFragmentServer = new MainFragmentServer();
		orderFragment = new OrderFragment();
		nofityFragment = new NotifyFragment();
		myFragment = new MsgFragment();
		myServerFragment = new MsgServerFragment();
		
		changeFrament(homeFragmentConsumer, null, "homeFragmentConsumer");
		ra_home_bt.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.n_home_l, 0, 0);
		changeRadioButtonImage(R.id.ra_home_bt, "consumer");
		checkRadioButton(R.id.ra_home_bt);

		//小红点的设置
		tvNews = (TextView) findViewById(R.id.tv_news);
		refreshList();

		if(gc.userId!= 0){
			receiver = new ContacterReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("roster.newmessage");
			context.registerReceiver(receiver, filter);
		}
		
	}
	/**
	 * 刷新列表
	 */
	private void refreshList() {
		notifySum = 0;
		//取到最新的聊天记录
		lastMsgNotices = MessageManager.getInstance(context)
				.getRecentContactsWithLastMsg();
		mDatas.clear();
		//将每条聊天记录（总记录前者的消息数）转化为List<ChatNotifyItem>
		for (int i = 0; i < lastMsgNotices.size(); i++) {
			mDatas.add(itemFromData(lastMsgNotices.get(i)));
		}
		/**计算新消息总个数*/
		for (int i = 0; i < mDatas.size(); i++)
			notifySum = notifySum + mDatas.get(i).notifyCNT;
		if (notifySum == 0){
			tvNews.setVisibility(View.GONE);
			
		}
		else
		{
			if(!isNotifyFragment)//如果不是在系统通知界面。
			{
				tvNews.setVisibility(View.VISIBLE);
				tvNews.setText(notifySum + "");
			}
		}
	}
    /**由聊天记录生成通知条目（新消息数）*/
	private ChatNotifyItem itemFromData(ChartHisBean chat) {
		ChatNotifyItem item = new ChatNotifyItem();
		item.notifyCNT = chat.getNoticeSum();
		return item;
	}
	/**
	 * 改变主页底部按钮的图标
	 */
	public void changeRadioButtonImage(int btids, String ID) {
	
		int findh = 0, findl = 0;
		
		if (ID.equals("consumer")) {
			findh = R.drawable.n_find_consumer;// 以发单方式查找；
			findl = R.drawable.n_find_consumer;
		}else if(ID.equals("server")){
			findh = R.drawable.n_find_server;// 以接单方式查找；
			findl = R.drawable.n_find_server;
		}
		
		int[] imageh = { R.drawable.n_address_h, findh, R.drawable.n_talk_h,
				R.drawable.n_me_h, R.drawable.n_home_h };
		int[] imagel = { R.drawable.n_address_l, findl, R.drawable.n_talk_l,
				R.drawable.n_me_l, R.drawable.n_home_l };
		int[] rabt = { R.id.ra_contract_bt, R.id.ra_nearby_bt,
				R.id.ra_notify_bt, R.id.ra_my_bt, R.id.ra_home_bt };

		switch (btids) {
		case R.id.ra_contract_bt:
			changeImage(imageh, imagel, rabt, 0);
			break;
		case R.id.ra_nearby_bt:
			changeImage(imageh, imagel, rabt, 1);
			break;
		case R.id.ra_notify_bt:
			changeImage(imageh, imagel, rabt, 2);
			break;
		case R.id.ra_my_bt:
			changeImage(imageh, imagel, rabt, 3);
			break;
		case R.id.ra_home_bt:
			changeImage(imageh, imagel, rabt, 4);
			break;
		}
	}

	public void changeImage(int[] imageh, int[] imagel, int[] rabtid, int index) {
		for (int i = 0; i < imageh.length; i++) {
			if (i != index) {
				((RadioButton) findViewById(rabtid[i])).setCompoundDrawablesWithIntrinsicBounds(0, imageh[i],
						0, 0);
			} else {
				((RadioButton) findViewById(rabtid[i])).setCompoundDrawablesWithIntrinsicBounds(0, imagel[i],
						0, 0);
			}
		}
	}

	// 修改radio button的状态；
	public void checkRadioButton(int checkedId) {
		switch (checkedId) {
		case R.id.ra_contract_bt:
			ra_contract_bt.setChecked(true);
			ra_home_bt.setChecked(false);
			ra_notify_bt.setChecked(false);
			ra_my_bt.setChecked(false);
			break;
		case R.id.ra_notify_bt:
			ra_notify_bt.setChecked(true);
			ra_home_bt.setChecked(false);
			ra_contract_bt.setChecked(false);
			ra_my_bt.setChecked(false);
			break;
		case R.id.ra_my_bt:
			ra_my_bt.setChecked(true);
			ra_home_bt.setChecked(false);
			ra_contract_bt.setChecked(false);
			ra_notify_bt.setChecked(false);
			break;
		case R.id.ra_home_bt:
			ra_home_bt.setChecked(true);
			ra_contract_bt.setChecked(false);
			ra_notify_bt.setChecked(false);
			ra_my_bt.setChecked(false);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		if (consumerIsDelete)
			Toast.makeText(context, "请点击桌面“返回”图标", Toast.LENGTH_SHORT).show();
		else if (serverIsDelete)
			Toast.makeText(context, "请点击桌面“返回”图标", Toast.LENGTH_SHORT).show();
		else {
			View dialogView = getLayoutInflater().inflate(
					R.layout.dialog_operate_confirm, null);
			final CircularDialog dialog = new CircularDialog(context, 600, 320,
					dialogView, R.style.self_dialog);
			dialog.show();
			Button btnOK = (Button) dialog.getWindow()
					.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) dialog.getWindow().findViewById(
					R.id.btn_cancel);
			TextView tvTitle = (TextView) dialog.getWindow().findViewById(
					R.id.tv_title);
			tvTitle.setText("确定退出吗?");
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					  stopService();
					  HelpCommunityApplication app = (HelpCommunityApplication)getApplication();
			          app.addActivity(MainActivity.this);
			          app.exit();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});
		}
	}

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

	@Override
	protected void onDestroy() {
		// The receivers registered in onCreate: the new-message one for a logged-in user, the
		// category one when the wait dialog was shown.
		if (receiver != null)
			unregisterReceiver(receiver);
		if (watingDialog != null)
			unregisterReceiver(receiverCategory);
		super.onDestroy();
	}

	final ApiClent.ClientCallback cb = new ApiClent.ClientCallback() {
		@Override
		public void onSuccess(String method, JSONArray data) {
			Log.v("JSONAPI",
					String.format("method: %s   data = %s", method,
							data.toString()));
		}

		@Override
		public void onFailure(String method, String message) {

		}

		@Override
		public void onError(String method, Exception e) {
		}
	};

	@Override
	public void onSuccess(String method, JSONArray data) {

		if (method.equals(ApiConfig.METHOD_SAVE_USER_INFO)) {
			UpdateResModel res = new UpdateResModel();
			try {
				res = GsonObject.fromJsonStr(data.getString(0),
						UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (res.res == 0) {
				JSONObject jo = PostParams.getUserInfoPosts(gc.userId);
				ApiClent.getUserInfo(jo, this);
			}
		} else if (method.equals(ApiConfig.METHOD_GET_USER_INFO)) {
			UserModel u = new UserModel();
			try {
				u = GsonObject.fromJsonStr(data.getString(0),
						UserModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			gc.me = u;
		}

	}

	@Override
	public void onFailure(String method, String message) {

	}

	@Override
	public void onError(String method, Exception e) {

	}

	/**
	 * 设置用户性别和昵称
	 */
	private void showSetNameSex() {
		View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_sex_name, null);
			final CircularDialog dialog = new CircularDialog(this, 560, 690, dialogView,
					R.style.self_dialog);
			dialog.show();
			imgMale = (ImageView) dialog.getWindow().findViewById(R.id.img_male);
			imgFemale = (ImageView) dialog.getWindow().findViewById(R.id.img_female);
			imgMaleno = (ImageView) dialog.getWindow().findViewById(R.id.img_maleno);
			imgFemaleno = (ImageView) dialog.getWindow().findViewById(R.id.img_femaleno);
			tvMale = (TextView) dialog.getWindow().findViewById(R.id.tv_male);
			tvFemale = (TextView) dialog.getWindow().findViewById(R.id.tv_female);
			tvName = (TextView) dialog.getWindow().findViewById(R.id.tv_name);
			edtName = (EditText) dialog.getWindow().findViewById(R.id.edt_name);
			btnOK = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
			rlMale = (RelativeLayout) dialog.getWindow().findViewById(R.id.rl_male);
			rlFemale = (RelativeLayout) dialog.getWindow().findViewById(R.id.rl_female);
			colorRed = getResources().getColor(R.color.HC_set_Red);
			colorGrey = getResources().getColor(R.color.HC_set_Grey);
			colorBlue = getResources().getColor(R.color.HC_set_Blue);
			me.sex = 0;
			// 点击男图标实现方法
			rlMale.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					me.sex = 0;
					imgMale.setVisibility(View.VISIBLE);
					imgMaleno.setVisibility(View.GONE);
					imgFemaleno.setVisibility(View.VISIBLE);
					imgFemale.setVisibility(View.GONE);
					tvMale.setTextColor(colorBlue);
					tvFemale.setTextColor(colorGrey);
				}
			});
			rlFemale.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					me.sex = 1;
					imgMale.setVisibility(View.GONE);
					imgMaleno.setVisibility(View.VISIBLE);
					imgFemaleno.setVisibility(View.GONE);
					imgFemale.setVisibility(View.VISIBLE);
					tvMale.setTextColor(colorGrey);
					tvFemale.setTextColor(colorRed);
				}
			});
			edtName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					tvName.setVisibility(View.GONE);
				}
			});

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					me.name = TextUtils.isEmpty(edtName.getText()) ? "" : edtName
							.getText().toString();
					me.tel = gc.me.tel;
					if (me.name.equals("")) {
						Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT)
								.show();
					}else {
						JSONObject jo = PostParams.saveUserInfoPosts(
								gc.userId, me);
						ApiClent.saveUserInfo(jo,MainActivity.this);
						dialog.dismiss();
						if (gc.categories.size()==0) {
							sendNotifyBroadcast("action.notify.update_baseinfo");
							watingDialog = new WatingDialog(context);
							watingDialog.show();
							watingDialog.setCancelable(false);
							IntentFilter filter = new IntentFilter();
							filter.addAction("action.notify.update_all_skill_category");
							registerReceiver(receiverCategory, filter);
						}
					}
				}
			});
			dialog.setCancelable(false);
	}
	private BroadcastReceiver receiverCategory = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.notify.update_all_skill_category".equals(action)) {
				watingDialog.dismiss();
				for (int i = 0; i < gc.categories.size(); i++) {
					List<SkillCategoryModel> childList = (List<SkillCategoryModel>) gc.categories.get(i)
							.get("childs");
					for (int j = 0; j < childList.size(); j++) {
						SkillCategoryModel model = childList.get(j);
						categorySum++;
					}
				}
				canCategoty = true;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Constant.ADD_SERVER_CATEGORY) {
			category = (SkillCategoryModel) data
					.getSerializableExtra("category");
			skillId = data.getIntExtra("skillId", 0);
		}
	}

	private void sendNotifyBroadcast(String actionFilter) {
		Intent intent = new Intent(actionFilter);
		this.sendBroadcast(intent);
	}

	private class ContacterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Notice serializableExtra = (Notice) intent
					.getSerializableExtra("notice");
			if ("roster.newmessage".equals(action)) {
				refreshList();
			}
		}
	}
}
