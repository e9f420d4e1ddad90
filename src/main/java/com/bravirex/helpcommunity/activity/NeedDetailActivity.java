/*
 * Shows one need order passed in the launching intent, and lets the current user move it to its
 * next status from a bottom action bar. onCreate reads the order and works out the user's role and
 * the order's model. init fills the detail views and finds the bar from the layout. getLayoutStyle
 * then picks a bar configuration for the role and status, and initCommunicateBar builds the real
 * bar from it. Bar buttons store a target status in orderStatus and myStatus, confirm it in a
 * dialog, and post it on a background thread through ApiClent.updateNeedOrder with this activity
 * as callback. onSuccess reads myStatus to decide between finishing and returning to MainActivity.
 */
package com.bravirex.helpcommunity.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiClent.ClientCallback;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.CommunicateBarItem;
import com.bravirex.helpcommunity.support.choosepicture.PreviewActivity;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GPSDistance;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.Circle;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.CommunicateActionBar;
import com.bravirex.helpcommunity.view.CommunicateActionBar.CommunicateActionBarListener;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NavigationBar.NavigationBarListener;
import com.bravirex.helpcommunity.view.ScrollImg;
import com.loopj.android.image.SmartImageTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeedDetailActivity extends BaseActivity implements ApiClent.ClientCallback{
	
	/**
	 * Replaced in onCreate by the serializable "need" extra, which the launching intent must
	 * supply; every view and every update request reads from it.
	 */
	private NeedModel            ndata = new NeedModel(); //订单对象
	/**
	 * When true, onCreate hides the action bar, so this screen offers no status changes.
	 */
	private boolean               isFromOrderDetail = false; //是否来自订单详情中的查看需求
	private GlobalValue gc;                                  //全局变量
	private Context               context;
	/**
	 * Overwritten in onCreate from GlobalValue before init uses it to compute the distance line.
	 */
	private PositionModel         myPosition = new PositionModel(); //我当前位置
	/**
	 * True when the order's creator (who.id) equals the logged-in user id; the other party is then
	 * toUser, otherwise it is who.
	 */
	private boolean               userIsConsumer; //我是否是消费者
	/**
	 * Derived from isBroadcast: 1 means broadcast, any other value means p2p.
	 */
	private boolean               isP2p;          //是否是p2p模型
	/**
	 * Starts as the order's status; each confirm or cancel click overwrites it with the chosen
	 * target. onSuccess and the user-row click read it.
	 */
	private String                myStatus = "";  //订单的当前状态
	/**
	 * Target status from the last bar button pressed. The dialog OK handlers and their background
	 * threads read this field when they run, not a copy.
	 */
	private String                orderStatus;    //操作的状态改变
	/**
	 * Entry chosen by getLayoutStyle. It is null when the status has no entry, and
	 * onActivityResult reads its status list again after commenting.
	 */
	private CommunicateBarItem    config;
	private CommunicateActionBar  communicateActionBar;
    /**
     * Request code for CommentActivity, matched in onActivityResult.
     */
    protected static final int COMMENT = 0;
    private String                currentStatus;
    private Dialog  reasonDialog;
	/**
	 * Shown just before each update request and dismissed through handler, which runs on the
	 * thread that created the activity.
	 */
	private ProgressDialog  pd;
	private int        choose = 0;
	private Dialog wayDialog;
	private  String imgsUrl;
	/**
	 * One-based index of the picture shown in the "n/N" counter.
	 */
	private int ImgNum;
	private TextView tcCountImg;
	
	/**
	 * Dismisses the progress dialog that was shown before an order-status update was sent. It is
	 * messaged after a successful update that ends with finish(), and after a failed one.
	 */
	Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	    	pd.dismiss();
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The global state and position are read before super.onCreate, so they are ready when
		// init computes the distance.
		gc = GlobalValue.getInstance();
		myPosition = gc.getMyCurrentPosition();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_detail);
		context = this;
		
		ndata = (NeedModel)getIntent().getSerializableExtra("need");
		isFromOrderDetail = getIntent().getBooleanExtra("isFromOrderDetail", false);
		// The role must be known before init, which picks whose name and avatar to show from it.
		userIsConsumer = ndata.who.id== gc.userId;
		isP2p = ndata.isBroadcast != 1;
		currentStatus = ndata.status;
		myStatus = currentStatus;
		// init must run before the bar is chosen, because it assigns communicateActionBar, which
		// both branches below use.
		init();
		
		if (isFromOrderDetail) {
			communicateActionBar.setVisibility(View.GONE);
		}else{
			config = getLayoutStyle(userIsConsumer, 
					isP2p, 
					currentStatus);
			initCommunicateBar(config);
		}
	}
	
	/**
	 * Builds a map from status keys to bar configurations for the user's role, and returns the
	 * entry for status, or null when there is none. Each entry holds a layout, button texts and a
	 * status list. onCancelClick sends the first status and onConfirmClick the last. Example: a
	 * seller at "p2p_send" gets four buttons with ["p2p_deny","p2p_agree"], so cancel sends
	 * p2p_deny and confirm sends p2p_agree. An entry built with no arguments makes
	 * initCommunicateBar show no bar. The "p2p_" or "bc_" prefix of status picks which model's
	 * keys match.
	 */
	private CommunicateBarItem getLayoutStyle(boolean userIsConsumer, 
			boolean isp2p, 
			String status){
		Map<String, CommunicateBarItem> config = new HashMap<String,CommunicateBarItem>();
		if (userIsConsumer) { //我是消费者
			// With a single status, first and last are the same, so either handler targets
			// p2p_cancel.
			config.put("p2p_send",
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style1,
							new String[]{"取消订单"},
							new String[]{"p2p_cancel"})
					);
			config.put("p2p_deny", new CommunicateBarItem());
			
			// Cancel targets p2p_cancel2, which onCancelClick drops without a dialog. Confirm
			// targets p2p_waitcomment.
			config.put("p2p_agree", 
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style4,
							new String[]{"电话","私聊", "退单", "支付"},
							new String[]{"p2p_cancel2", "p2p_waitcomment"})
					);

			// Both comment-stage entries lead to p2p_consumer_commented, whose "_commented" suffix
			// makes onConfirmClick open CommentActivity instead of sending a request.
			config.put("p2p_waitcomment", 
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style3,
							new String[]{"电话","私聊", "请评价一下卖家吧"},
							new String[]{"p2p_consumer_commented"})
					);

			config.put("p2p_server_commented", 
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style3,
							new String[]{"电话","私聊", "请评价一下卖家吧"},
							new String[]{"p2p_consumer_commented"})
					);
			config.put("p2p_consumer_commented", new CommunicateBarItem());
			config.put("p2p_finish", new CommunicateBarItem());
			config.put("p2p_cancel", new CommunicateBarItem());
			
			config.put("bc_send",
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style1,
							new String[]{"取消订单"},
							new String[]{"bc_cancel"})
					);
			// A seller has grabbed this broadcast; the consumer's cancel sends bc_deny and confirm
			// sends bc_agree.
			config.put("bc_catch", 
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style4,
							new String[]{"电话","私聊", "拒绝抢单", "同意抢单"},
							new String[]{"bc_deny", "bc_agree"})
					);
			
			config.put("bc_agree", 
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style4,
							
							new String[]{"电话","私聊", "退单", "支付"},
							new String[]{"bc_cancel2", "bc_waitcomment"})
					);
			config.put("bc_deny", new CommunicateBarItem());
			
			config.put("bc_waitcomment",  //等待消费者评论
					new CommunicateBarItem(
						R.layout.communicate_action_bar_style3,
						new String[]{"电话","私聊", "请评价一下卖家吧"},
						new String[]{"bc_consumer_commented"})
					);
			
			config.put("bc_server_commented", // 卖家已评论
					new CommunicateBarItem(
						R.layout.communicate_action_bar_style3,
						new String[]{"电话","私聊", "请评价一下卖家吧"},
						new String[]{ "bc_consumer_commented"})
					);
			config.put("bc_consumer_commented", new CommunicateBarItem());
			
			config.put("bc_commented", new CommunicateBarItem());
			config.put("bc_finish", new CommunicateBarItem());
			
		}else{ //我是卖家
			// Seller side: the same keys map to the seller's choices. Here the order creator (who)
			// is the other party.
			config.put("p2p_send", 
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style4,
							new String[]{"电话","私聊", "拒绝订单", "同意订单"},
							new String[]{"p2p_deny", "p2p_agree"})
					);
			config.put("p2p_agree",  // 卖家同意订单
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style3,
							new String[]{"电话","私聊", "退单"},
							new String[]{ "p2p_cancel2"})
					);
			config.put("p2p_deny", new CommunicateBarItem());
			config.put("p2p_waitcomment",   //等待卖家评论
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style3,
							new String[]{"电话","私聊", "请评价一下买家吧"},
							new String[]{ "p2p_server_commented"})
					);
			config.put("p2p_consumer_commented", //消费者已评论
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style3,
							new String[]{"电话","私聊", "请评价一下买家吧"},
							new String[]{ "p2p_server_commented"})
					);
			config.put("p2p_server_commented", new CommunicateBarItem());
			config.put("p2p_finish", new CommunicateBarItem());
			
			//对于广播
			config.put("bc_send", new CommunicateBarItem(
					R.layout.communicate_action_bar_style3,
					new String[]{"电话","私聊", "立即抢单" },
					new String[]{"bc_catch"}));
			
			// Empty status list: if either handler runs, its target is "", and the OK button then
			// sends nothing.
			config.put("bc_catch", new CommunicateBarItem(
					R.layout.communicate_action_bar_style2,
					new String[]{"电话联系", "找ta聊天" },
					new String[]{}));
			
			config.put("bc_deny", new CommunicateBarItem());
			
			config.put("bc_agree",  // 卖家同意抢单
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style3,
							new String[]{"电话","私聊", "退单"},
							new String[]{ "bc_cancel2"})
					);
			config.put("bc_waitcomment",   //等待卖家评论
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style3,
							new String[]{"电话","私聊", "请评价一下买家吧"},
							new String[]{ "bc_server_commented"})
					);
			config.put("bc_consumer_commented", //消费者已评论
					new CommunicateBarItem(
							R.layout.communicate_action_bar_style3,
							new String[]{"电话","私聊", "请评价一下买家吧"},
							new String[]{ "bc_server_commented"})
					);
			config.put("bc_server_commented", new CommunicateBarItem());
			config.put("bc_finish", new CommunicateBarItem());
			
			
		}
		return config.get(status);
	}
	
	/**
	 * Does nothing unless both the bar found by init and its parent exist. When config is null or
	 * empty, the bar is removed and nothing takes its place.
	 */
	private void initCommunicateBar(CommunicateBarItem config) {
		// remove the placeholder bar, then add one built from the config
		if (communicateActionBar!=null) {
			// The cast requires the bar's parent in activity_need_detail to be a RelativeLayout.
			final RelativeLayout vp = (RelativeLayout)communicateActionBar.getParent();
			if (vp != null) {
				vp.removeView(communicateActionBar);
				if (config!=null && !config.isEmpty()) {
					LayoutParams lparams;
					CommunicateActionBar cBar = new CommunicateActionBar(
							this,
							config.getBarStyle(), 
							config.getWidgetTexts());
					lparams = new LayoutParams(
							LayoutParams.MATCH_PARENT, 
							LayoutParams.WRAP_CONTENT);
					lparams.setMargins(0, 0, 0, 0);
					// Pins the new bar to the bottom edge of rContainer.
					lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					cBar.setLayoutParams(lparams);
					RelativeLayout rootView=(RelativeLayout)findViewById(R.id.rContainer);
					rootView.addView(cBar);
					// Reusing the removed bar's id keeps lookups by R.id.communicate_actionbar
					// resolving to the new bar.
					cBar.setId(R.id.communicate_actionbar);
					cBar.setListener(new CommunicateActionBarListener() {
						
						@Override
						public void onTelClick() {
							
							// The seller calls the order creator and the consumer calls toUser. An
							// empty number does nothing, and ACTION_CALL dials at once instead of
							// opening the dialer.
							if (!userIsConsumer && !TextUtils.isEmpty(ndata.who.tel)) {
								Intent intent=new Intent(Intent.ACTION_CALL, 
										Uri.parse("tel:"+ndata.who.tel));
								startActivity(intent);
							}else if (userIsConsumer && !TextUtils.isEmpty(ndata.toUser.tel)) {
								Intent intent=new Intent(Intent.ACTION_CALL, 
										Uri.parse("tel:"+ndata.toUser.tel));
								startActivity(intent);
							}
						}
						
						@Override
						public void onMsgClick() {
							
							// Stays null when neither party has an XMPP id, which skips the
							// contact lookup below.
							JSONObject jo = null;
							
							
							if (!userIsConsumer 
									&& !TextUtils.isEmpty(ndata.who.xmpp_uid)) {
								Intent intent = new Intent(NeedDetailActivity.this, WechatActivity.class);
								intent.putExtra("to", ndata.who.xmpp_uid);
								startActivity(intent);
								 jo = PostParams.getUserInfoByXmppUidPosts(ndata.who.xmpp_uid);
							}else if (userIsConsumer 
									&& !TextUtils.isEmpty(ndata.toUser.xmpp_uid)) {
								Intent intent = new Intent(NeedDetailActivity.this, WechatActivity.class);
								intent.putExtra("to", ndata.toUser.xmpp_uid);
								startActivity(intent);
								 jo = PostParams.getUserInfoByXmppUidPosts(ndata.toUser.xmpp_uid);
							}
							
								//获取最近联系人用户信息
							if (jo!=null) {
								// Fetches the chat partner's profile and adds it to the shared
								// gc.chatUser list unless an entry with the same xmpp_uid is
								// already there. Parse errors, failures and errors are dropped
								// silently.
								ApiClent.getUserInfoByXmppUid(jo, new ClientCallback() {
						          			@Override
						          			public void onSuccess(String method, JSONArray data) {
						          				if (data.length() > 0) {
						          					GlobalValue gc = GlobalValue.getInstance();
						          				try {
						          					boolean isExist = false;
						          					UserModel u = GsonObject.fromJsonStr(data.getString(0),UserModel.class);
						          					for (int i = 0; i < gc.chatUser.size(); i++) {
						          						if (u.xmpp_uid.equals(gc.chatUser.get(i).xmpp_uid)) {
						          							isExist = true;
						          							}
						          						}
						          					if (!isExist) {
						          						gc.chatUser.add(u);
						          					}
						          					} catch (Exception e) {
						          						return ;
						          					}
						          				}
						          			}
								
						          @Override
						          public void onFailure(String method, String message) {
						          }
						          
						          @Override
						          public void onError(String method, Exception e) {
						          }
						      });
							}
						
							
						}
						
						@Override
						public void onConfirmClick() {
							
							// Confirm uses the last entry of the status list, or "" when the list
							// is empty.
							String[] status = config.getStatusChange();
							orderStatus = status.length>0? status[status.length-1] : "";
							
							
							// Set before any request so that onSuccess sees the target status
							// rather than the old one.
							myStatus = orderStatus;
							Boolean  noCategory = true;
							// noCategory stays true when the user's server categories are empty or
							// none has the order's category id.
							for (int i = 0; i < gc.userServerCategories.size(); i++) {
								if (gc.userServerCategories.get(i).category.id == ndata.category.id) {
									noCategory = false;
									break;
								}
							}
							// 评价：先进入评价页面，评价成功后由onActivityResult改变状态
							if (orderStatus.endsWith("_commented")) {
								// The other party is the comment target. commentType is "CTS" when
								// the consumer comments and "STC" when the seller does.
								Intent i = new Intent(context, CommentActivity.class);
								i.putExtra("needId", ndata.id);
								i.putExtra("categoryId", ndata.category.id);
								i.putExtra("toUserId", userIsConsumer ? ndata.toUser : ndata.who);
								i.putExtra("commentType", userIsConsumer ? "CTS" : "STC");
								startActivityForResult(i, COMMENT);
								return;
							}
							// A seller grabbing a broadcast without a matching skill only gets an
							// info dialog; no request is sent.
							if (orderStatus.equals("bc_catch") && noCategory) {
								
									View dialogView = getLayoutInflater().inflate(R.layout.dialog_catch, null);
									final CircularDialog dialog = new CircularDialog(context,640,360,
							                   dialogView, R.style.self_dialog);
									dialog.show();
									TextView  tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
									Button btnOK = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
									tvTitle.setText("您还没有添加技能—" + "“" + ndata.category.text + "”，请在卖家身份的桌面上添加");
									btnOK.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											dialog.cancel();
										}
									});
								
							}
							else{
								// Targets not listed below, such as p2p_waitcomment, leave the
								// confirmation title empty.
								String sText ="";
								if (orderStatus.equals("p2p_agree")) {
									sText="确定要同意订单吗？";
								}else if (orderStatus.equals("bc_agree")) {
									sText="确定要同意此抢单吗？";
								}else if (orderStatus.equals("bc_catch") && !noCategory) {
									sText="确定抢单吗？";
								}
								else if (orderStatus.equals("p2p_cancel") || orderStatus.equals("bc_cancel")) {
									sText="是否取消此定单？";
								}
								View dialogView = getLayoutInflater().inflate(R.layout.dialog_operate_confirm, null);
								final CircularDialog dialog = new CircularDialog(context,600,320,
						                   dialogView, R.style.self_dialog);
								
	
								dialog.show();
								Button btnOK = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
								Button btnCancel = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
								TextView  tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
								
								tvTitle.setText(sText);
								btnOK.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										 // An empty target, from an empty status list, leaves the
										 // dialog open and sends nothing.
										 if (!orderStatus.equals("")) {
											 pd = ProgressDialog.show(NeedDetailActivity.this, "请稍后...", "");
											 
										      // The request runs off the main thread. ApiClent
										      // reports back to this activity's onSuccess,
										      // onFailure or onError, which touch the UI through
										      // handler and runOnUiThread.
										      new Thread(new Runnable() {
										    	  @Override
										            public void run() {
													JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus, "", "");
													ApiClent.updateNeedOrder(jo, NeedDetailActivity.this);
										    	  }
												}).start();
										 }
									}
								});
								btnCancel.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										dialog.cancel();
									}
								});
							
						
							}
						}
						
						@Override
						public void onCancelClick() {
							
							// Cancel uses the first entry of the status list, for example p2p_deny
							// or bc_deny for a two-entry list.
							String[] status = config.getStatusChange();
							orderStatus = status.length>0? status[0] : "";
							myStatus = orderStatus;
							// The "cancel2" targets stop here, with no dialog and no request.
							if (orderStatus.equals("p2p_cancel2") || orderStatus.equals("bc_cancel2")) {
								return ;
							}
							//others
							else{
								String sText ="";
								// Only the deny targets get a title; other targets show the dialog
								// with an empty one.
								if (orderStatus.equals("p2p_deny")) {
									sText="确定要拒绝订单吗？";
								}else if (orderStatus.equals("bc_deny")) {
									sText="确定要拒绝此抢单吗？";
								}
								
								final View dialogView = getLayoutInflater().inflate(R.layout.dialog_operate_confirm, null);
								final CircularDialog dialog = new CircularDialog(context,600,320,
						                   dialogView, R.style.self_dialog);
								
								dialog.show();
								Button btnOK = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
								Button btnCancel = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
								TextView  tvTitle = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
								tvTitle.setText(sText);
								btnOK.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										 if (!orderStatus.equals("")) {
											 pd = ProgressDialog.show(NeedDetailActivity.this, "请稍后...", "");
										      new Thread(new Runnable() {
										    	  @Override
										            public void run() {
													JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus, "", "");
													ApiClent.updateNeedOrder(jo, NeedDetailActivity.this);
										    	  }
												}).start();
										 }
									}
								});
								btnCancel.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										dialog.cancel();
										
									}
								});
							
							}
						}
					});
				}
				
			}
		}
	}
	
	/**
	 * Only the COMMENT request is handled, and only when the result carries success=true. The
	 * first status is then posted directly, without a dialog. Example: a consumer at
	 * p2p_waitcomment has the list [p2p_consumer_commented], so that status is sent.
	 * onConfirmClick already set myStatus to the same value, so onSuccess takes its MainActivity
	 * branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 	
		switch(requestCode){
			case COMMENT:
				if (data != null) {
					boolean istrue = data.getBooleanExtra("success", false); 
					if (istrue) {
						String[] status = config.getStatusChange();
						final String s = status.length>0? status[0] : "";
						if (!s.equals("")) {
							pd = ProgressDialog.show(NeedDetailActivity.this, "请稍后...", "");
							final String orderStatus = s;
							new Thread(new Runnable() {
								@Override
								public void run() {
									JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus, "", "");
									ApiClent.updateNeedOrder(jo, NeedDetailActivity.this);
								}
							}).start();
						}
					}
				}
				break;	
		}
	}
	
	/**
	 * Fills every detail view from ndata and shows the other party: toUser for the consumer, who
	 * for the seller. It also looks up the action bar, so it must run before initCommunicateBar.
	 */
	private void init() {
		
		RelativeLayout user = (RelativeLayout)findViewById(R.id.user);
		user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (userIsConsumer ) {
					// "bc_send" means nobody has grabbed the broadcast yet, so there is no toUser
					// to open. The consumer gets a toast instead.
					if(myStatus.equals("bc_send")){
						Toast.makeText(context, "还没有人抢单哦", Toast.LENGTH_SHORT).show();
					}
					else{
						Intent i = new Intent(NeedDetailActivity.this,MsgServerActivity.class);
						i.putExtra("user", ndata.toUser);
						startActivity(i);
					}
					} else {
						// Sellers open the creator's page, with the category id passed along.
						Intent i = new Intent(NeedDetailActivity.this, MsgActivity.class);
						i.putExtra("categoryId", ndata.category.id);
						i.putExtra("touser", ndata.who);
						startActivity(i);
					}
				}
		});
	
		final Circle c = (Circle) findViewById(R.id.head);
	
		TextView   tvUserName = (TextView) findViewById(R.id.name);
		ImageView  imgMale = (ImageView) findViewById(R.id.img_user_male);
		ImageView  imgFemale = (ImageView) findViewById(R.id.img_user_female);
		// An empty name falls back to a fixed label. Sex 0 selects the male icon and default
		// picture; any other value selects the female ones.
		if (userIsConsumer) {
			tvUserName.setText(ndata.toUser.name);
			if (tvUserName.getText().equals("")) {
				tvUserName.setText("匿名");
			}
			if (ndata.toUser.sex == 0) {
				imgFemale.setVisibility(View.GONE);
				imgMale.setVisibility(View.VISIBLE);
				if (ndata.toUser.headpic!=null && !ndata.toUser.headpic.equals("")) {
					try {
						// The stored avatar URL is UTF-8 decoded first. On a decode error imgsUrl
						// keeps whatever it held before.
						imgsUrl = java.net.URLDecoder.decode(ndata.toUser.headpic, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				  // The sex-specific drawable is passed as the loader's fallback, and the crop
				  // runs once loading completes.
				  c.setImageUrl(imgsUrl, R.drawable.pic_male,new SmartImageTask.OnCompleteListener() {					
			            @Override
			            public void onComplete() {
			            	try {
			        			// Crops the loaded avatar to a square for the circle view. A tall
			        			// image keeps its full width from y = height/4, or higher where it
			        			// would run past the bottom, so 100x200 becomes the 100x100 region
			        			// starting at y 50 and 100x120 the one at y 20. A wide image keeps
			        			// its full height from x = width/4 the same way, so 200x100 starts at x 50.
			        			Bitmap bm = drawableToBitmap(c.getDrawable());
			        			if(bm.getHeight()>bm.getWidth())
			        				bm= Bitmap.createBitmap(bm,0,Math.min(bm.getHeight()/4, bm.getHeight()-bm.getWidth()),bm.getWidth(), bm.getWidth());
			        			else if(bm.getHeight() < bm.getWidth()){
			        				bm = Bitmap.createBitmap(bm,Math.min(bm.getWidth()/4, bm.getWidth()-bm.getHeight()),0,bm.getHeight(), bm.getHeight());
			        			}
			        			c.setImageBitmap(bm);
			            	} catch (Exception e) {
			        			e.printStackTrace();
			        		}
						}
					});
				}
				else {
					// With no avatar URL, the default picture is set directly and no crop runs.
					c.setImageResource(R.drawable.pic_male);
				}
			}else{
				imgMale.setVisibility(View.GONE);
				imgFemale.setVisibility(View.VISIBLE);
				if (ndata.toUser.headpic!=null && !ndata.toUser.headpic.equals("")) {
					try {
						imgsUrl = java.net.URLDecoder.decode(ndata.toUser.headpic, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					c.setImageUrl(imgsUrl, R.drawable.pic_female,new SmartImageTask.OnCompleteListener() {		
			            @Override
			            public void onComplete() {
			            	try {
			        			// Same square crop as the male branch above.
			        			Bitmap bm = drawableToBitmap(c.getDrawable());
			        			if(bm.getHeight()>bm.getWidth())
			        				bm= Bitmap.createBitmap(bm,0,Math.min(bm.getHeight()/4, bm.getHeight()-bm.getWidth()),bm.getWidth(), bm.getWidth());
			        			else if(bm.getHeight() < bm.getWidth()){
			        				bm = Bitmap.createBitmap(bm,Math.min(bm.getWidth()/4, bm.getWidth()-bm.getHeight()),0,bm.getHeight(), bm.getHeight());
			        			}
			        			c.setImageBitmap(bm);
			            	} catch (Exception e) {
			            		e.printStackTrace();
			            	}
						}
					});
				}
				else{
					c.setImageResource(R.drawable.pic_female);
				}
			}
		}else{
			tvUserName.setText(ndata.who.name);
			if (tvUserName.getText().equals("")) {
				tvUserName.setText("匿名");
			}
			if (ndata.who.sex == 0) {
				imgFemale.setVisibility(View.GONE);
				imgMale.setVisibility(View.VISIBLE);
				if (ndata.who.headpic!=null && !ndata.who.headpic.equals("")) {
					try {
						imgsUrl = java.net.URLDecoder.decode(ndata.who.headpic, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					c.setImageUrl(imgsUrl, R.drawable.pic_male,new SmartImageTask.OnCompleteListener() {
			            @Override
			            public void onComplete() {
			            	try {
			            		// Same square crop for the creator's avatar.
			            		Bitmap bm = drawableToBitmap(c.getDrawable());
			            		if(bm.getHeight()>bm.getWidth())
			            			bm= Bitmap.createBitmap(bm,0,Math.min(bm.getHeight()/4, bm.getHeight()-bm.getWidth()),bm.getWidth(), bm.getWidth());
			            		else if(bm.getHeight() < bm.getWidth()){
			            			bm = Bitmap.createBitmap(bm,Math.min(bm.getWidth()/4, bm.getWidth()-bm.getHeight()),0,bm.getHeight(), bm.getHeight());
			            		}
			            		c.setImageBitmap(bm);
			        		} catch (Exception e) {
			        			e.printStackTrace();
			        		}
						}
					});
				}
				else{
					c.setImageResource(R.drawable.pic_male);
				}
			} else {
				imgMale.setVisibility(View.GONE);
				imgFemale.setVisibility(View.VISIBLE);
				if (ndata.who.headpic!=null && !ndata.who.headpic.equals("")) {
					try {
						imgsUrl = java.net.URLDecoder.decode(ndata.who.headpic, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					c.setImageUrl(imgsUrl, R.drawable.pic_female,new SmartImageTask.OnCompleteListener() {
						
			            @Override
			            public void onComplete() {
			            	try {
			            		// Same square crop for the creator's avatar.
			            		Bitmap bm = drawableToBitmap(c.getDrawable());
			            		if(bm.getHeight()>bm.getWidth())
			            			bm= Bitmap.createBitmap(bm,0,Math.min(bm.getHeight()/4, bm.getHeight()-bm.getWidth()),bm.getWidth(), bm.getWidth());
			            		else if(bm.getHeight() < bm.getWidth()){
			            			bm = Bitmap.createBitmap(bm,Math.min(bm.getWidth()/4, bm.getWidth()-bm.getHeight()),0,bm.getHeight(), bm.getHeight());
			            		}
			            		c.setImageBitmap(bm);
			            	} catch (Exception e) {
			            		e.printStackTrace();
			            	}
						}
					});
				}
				else{
					c.setImageResource(R.drawable.pic_female);
				}
			}
		}
		
		final ScrollImg  scrollImgs = (ScrollImg)findViewById(R.id.shand_des_img);
		// This local list hides the avatar URL field in the rest of init. Each picture URL is
		// UTF-8 decoded, and one that fails to decode is left out.
		final ArrayList<String> imgsUrl = new ArrayList<String>();
		for (int i = 0; i < ndata.pics.size(); i++) {
			try {
				imgsUrl.add(java.net.URLDecoder.decode(ndata.pics.get(i),"utf-8"));
			}  catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		scrollImgs.setUrlImages(imgsUrl);
		tcCountImg = (TextView)findViewById(R.id.img_count_bg);
		// The counter is hidden when there are no pictures; otherwise it starts at 1/N.
		if (ndata.pics.size() == 0) {
			tcCountImg.setVisibility(View.GONE);
		}
		else{
			ImgNum = 1;
			tcCountImg.setText(ImgNum + "/" + ndata.pics.size());
		}
		scrollImgs.setListener(new ScrollImg.OnClickLister() {
			@Override
			public void onClickLister(int position) {
					if (ndata.pics != null && ndata.pics.size() != 0) {
						Intent i = new Intent(context,PreviewActivity.class);
						i.putStringArrayListExtra("listpathUrl", imgsUrl);
						i.putExtra("position", position);
						startActivity(i);
					}
			}
			
			@Override
			public void onPreviousListener() {
				// Wraps backwards: with three pictures, going back from 1 shows 3/3.
				if (ImgNum == 1) {
					ImgNum = ndata.pics.size();
					tcCountImg.setText(ImgNum + "/" + ndata.pics.size());	
				}
				else{
					ImgNum = ImgNum - 1;
					tcCountImg.setText(ImgNum + "/" + ndata.pics.size());
				}
			}
			
			@Override
			public void onNextListener() {
				// Wraps forwards: with three pictures, going on from 3 shows 1/3.
				if (ImgNum == ndata.pics.size()) {
					ImgNum = 1;
					tcCountImg.setText(ImgNum + "/" + ndata.pics.size());	
				}
				else{
					ImgNum = ImgNum + 1;
					tcCountImg.setText(ImgNum + "/" + ndata.pics.size());
				}
			}
		});
	
		TextView serverType = (TextView) findViewById(R.id.serverType);
		serverType.setText(ndata.category.text);

		TextView price = (TextView) findViewById(R.id.price);
		TextView priceUnit = (TextView) findViewById(R.id.price_unit);
		// A price type matching none of the four constants leaves both views with their layout
		// text.
		if (ndata.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR)) {
			price.setText(String.valueOf(ndata.price));
			priceUnit.setText("元/小时");
		}else if (ndata.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT)) {
			price.setText(String.valueOf(ndata.price));
			priceUnit.setText("元/次");
		}else if (ndata.priceType.equals(ApiConfig.PRICE_TYPE_MEET)) {
			price.setText("面谈");
			priceUnit.setText("");
		}else if (ndata.priceType.equals(ApiConfig.PRICE_TYPE_FREE)) {
			price.setText("免费");
			priceUnit.setText("");
		}
			
		TextView isOffer = (TextView) findViewById(R.id.isOffer);
		isOffer.setText(ndata.isUseTools==1 ? "需要服务工具" : "不需要服务工具");
		
		final TextView serverDescription = (TextView) findViewById(R.id.serverDescription);
		serverDescription.setText(ndata.desc);
		final TextView foldOrUnfold = (TextView) findViewById(R.id.foldOrUnfold);
		
		// Posted so the line count is measured after layout. Text longer than three lines is
		// folded, and the toggle appears.
		serverDescription.post(new Runnable() {
			@Override
			public void run() {
				int lineCount = serverDescription.getLineCount();
				if(lineCount>3){
					serverDescription.setMaxLines(3);
					foldOrUnfold.setVisibility(View.VISIBLE);
				}else{
					foldOrUnfold.setVisibility(View.GONE);
				}
				foldOrUnfold.setOnClickListener(new OnClickListener() {
					
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// A max-lines value of 1000 marks the expanded state; getMaxLines needs a
						// newer API level, hence the NewApi suppression.
						if(serverDescription.getMaxLines()<1000){
							serverDescription.setMaxLines(1000);
							foldOrUnfold.setText("收起全文");
						}else{
							serverDescription.setMaxLines(3);
							foldOrUnfold.setText("查看全文");
						}
					}
				});
			}
		});
		
		Button  btnVoice = (Button)findViewById(R.id.btn_server_voice);
		// The voice button is hidden when the voice field is null or empty.
		if(ndata.voice!=null){
			if(ndata.voice.equals("")){
				btnVoice.setVisibility(Button.GONE);
			} else {
				btnVoice.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
					}
				});	
			}
		}
		else{
			btnVoice.setVisibility(Button.GONE);
		}
		
		
		
		TextView address = (TextView) findViewById(R.id.address);
		address.setText(ndata.position.text);
		
		TextView distance = (TextView) findViewById(R.id.distance);
		// The result is treated as kilometres. Example: 2.5 shows "2.50 km", while 0.345 is not
		// above 1 and shows "345 m".
		double theDistance = GPSDistance.DistanceOfTwoPoints(myPosition.lat,myPosition.lng, ndata.position.lat, ndata.position.lng);
		if(theDistance>1){
			distance.setText(String.format("距离当前位置 %.2f km", theDistance));
		}else{
			distance.setText(String.format("距离当前位置 %.0f m", theDistance*1000));
		}
		
		TextView residentialQuarters = (TextView) findViewById(R.id.residentialQuarters);
		residentialQuarters.setText(ndata.position.community.name);
		
		TextView serverTime = (TextView) findViewById(R.id.serverTime);
		serverTime.setText(ndata.serverTime);
		
		// This is the bar from the layout, which initCommunicateBar later removes and may replace.
		communicateActionBar = (CommunicateActionBar) findViewById(R.id.communicate_actionbar);
		
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 gives the caller the same result as the back key: IS_OPRATING with
				// isOprating=false.
				if (which == 0) {
					Intent i = new Intent();
					i.putExtra("isOprating", false);
					NeedDetailActivity.this.setResult(Constant.IS_OPRATING,i);
					NeedDetailActivity.this.finish();
				}
			}
		});
		
		Button btnReport = (Button) findViewById(R.id.btn_report);
		btnReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context,ReportActivity.class);
				i.putExtra("needOrder", ndata);
				startActivity(i);
			}
		});

	}
	
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("isOprating", false);
		NeedDetailActivity.this.setResult(Constant.IS_OPRATING,i);
		NeedDetailActivity.this.finish();
	}
	
	/**
	 * Network callbacks may arrive off the main thread, so the toast is posted to the UI thread.
	 */
	private void showToast(final String text) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(NeedDetailActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap. It uses ARGB_8888 unless the
	 * drawable reports itself opaque, then RGB_565. A drawable with no intrinsic size reports -1,
	 * so createBitmap throws, and the avatar callers' try blocks catch it.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) // drawable 转换成bitmap
	{
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
		drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Handles only update-order replies. The first array element is parsed as UpdateResModel, and
	 * a parse error is routed to onFailure. On res 0, an agree, deny or catch target closes this
	 * screen. Any other target, such as a comment or cancel, opens MainActivity with the role
	 * flag.
	 */
	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_UPDATE_NEED_ORDER)) {
			UpdateResModel res;
			try {
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(method, e.getMessage());
				return;
			}
			if (res.res == 0) {
				if (myStatus.equals("p2p_agree") ) {
					finish();
					handler.sendEmptyMessage(0);
				}
				else if(myStatus.equals("p2p_deny")){
					finish();
					handler.sendEmptyMessage(0);
				}
				else if(myStatus.equals("bc_catch")){
					finish();
					handler.sendEmptyMessage(0);
				}
				else{
					Intent  i = new Intent(NeedDetailActivity.this, MainActivity.class);
					i.putExtra("isfromNeedDetail", "fromNeedDetail");
					i.putExtra("IsConsumer", userIsConsumer);
					startActivity(i);				
					finish();
				}
				
			} else {
				// A non-zero res is reported the same way as a transport failure.
				handler.sendEmptyMessage(0);
				showToast("操作失败!");
			}
		}
	}
	@Override
	public void onFailure(String method, String message) {
		// Dismisses the progress dialog through handler and posts a failure toast, so it can be
		// called from any thread.
		handler.sendEmptyMessage(0);
		showToast("操作失败!");
	}

	@Override
	public void onError(String method, Exception e) {
		// Errors are shown to the user as a failure; the exception itself is not reported.
		onFailure(method, e.getMessage());
	}
	
}
