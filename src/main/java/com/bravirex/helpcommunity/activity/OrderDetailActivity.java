/*
 * Shows one order of a service need and drives its next status change. onCreate reads the need,
 * the order and a caller tag from the intent; init fills the progress row, price, pay way and
 * details; getLayoutStyle then picks, from the viewer's role (consumer or server) and the current
 * status, the action bar to rebuild at the bottom. Bar actions either post a new status through
 * ApiClent.updateNeedOrder on a worker thread, or first open dialogs for a cancel reason, a pay
 * way or a meet price. Online payments go through BCPay and then poll the order until the server
 * reports it paid. The fields orderStatus, choose, pd and meetPayPrice carry state between these
 * dialogs, callbacks and threads.
 */
package com.bravirex.helpcommunity.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BCQuery;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCQueryBillResult;
import cn.beecloud.entity.BCReqParams;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiClent.ClientCallback;
import com.bravirex.helpcommunity.api.ApiClent.ClientCallbackWithMark;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.model.CommunicateBarItem;
import com.bravirex.helpcommunity.user.model.CommentModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.OrderModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.CircularDialog;
import com.bravirex.helpcommunity.view.CommunicateActionBar;
import com.bravirex.helpcommunity.view.CommunicateActionBar.CommunicateActionBarListener;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NavigationBar.NavigationBarListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the plain callback for status updates and payment polling, and the marked callback
 * for the comment request sent by loadDummyDatas.
 */
public class OrderDetailActivity extends BaseActivity implements ClientCallback, ClientCallbackWithMark {

	/**
	 * Both initial instances are replaced in onCreate by the "ndata" and "odata" extras, so after
	 * onCreate they hold whatever the caller passed, possibly null.
	 */
	private NeedModel ndata = new NeedModel();
	private OrderModel odata = new OrderModel();
	private TextView tvWarmTips,tvTime,tvcoment,tvCancelContent,tvPayWay,tvMeetPrice;
	private ImageView im;
	private TextView status1,status2,status3,status4;
	private RatingBar rating;
	private CommunicateActionBar communicateActionBar;
	private ProgressDialog pd;
	private CommunicateBarItem config;
	private Context context; 
	private GlobalValue gc;
	/**
	 * colorValue marks reached steps in the progress row and colorLabel marks steps not reached
	 * yet; both are read from resources once in onCreate.
	 */
	private int colorValue,colorLabel;
	/**
	 * Kept as fields so their own listeners can dismiss them and so checkDialogItem can look up
	 * checkboxes in whichever one is open.
	 */
	private Dialog reasonDialog,wayDialog;
	/**
	 * Set in onCreate from the need's isBroadcast and passed to getLayoutStyle.
	 */
	private boolean isP2p;
	/**
	 * orderStatus is the status the next update request will post; bar listeners set it, and
	 * dialog buttons, worker threads, showReason and showPayWay read it later. isfrom is the
	 * caller tag, "" when absent. currentStatus stays "" for callers other than the two order
	 * lists.
	 */
	private String orderStatus,isfrom, currentStatus="";
	/**
	 * True only when the screen is opened from the consumer order list; it decides which bar map
	 * is built, which party the chat opens and which comments are loaded.
	 */
	private boolean userIsConsumer = false;
	/**
	 * Filled by the marked onSuccess; only its first element is ever shown.
	 */
	private List<CommentModel>mDatas = new ArrayList<CommentModel>();
	private RelativeLayout rlComment,rlCancel;
	/**
	 * String resource id of the row picked in the reason or pay-way dialog, with 0 meaning nothing
	 * picked. Both dialogs share it, and both cancel buttons reset it.
	 */
	private int choose = 0;
	/**
	 * Amount typed for a meet-priced need paid online; showPayWay multiplies it by 100 before
	 * sending it to BCPay.
	 */
	private float meetPayPrice;
	private static final String TAG = "ZhiFu";
	/**
	 * Request code for CommentActivity, matched in onActivityResult.
	 */
	private static final int COMMENT = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// gc supplies the current user id and the shared chat user list used throughout this
		// screen.
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		context = this;
		ndata = (NeedModel)getIntent().getSerializableExtra("ndata");
		odata = (OrderModel)getIntent().getSerializableExtra("odata");
		// Defaults to "" so the later equals checks never see null.
		isfrom = getIntent().getStringExtra("isFrom") != null? getIntent().getStringExtra("isFrom"):"";
		// BeeCloud credentials and the WeChat app id are set here, before any payment request in
		// showPayWay uses BCPay.
		BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID", "YOUR_BEECLOUD_APP_SECRET");
		BCPay.initWechatPay(this,"YOUR_WECHAT_APP_ID");
		colorValue = getResources().getColor(R.color.HC_text_value);
		colorLabel = getResources().getColor(R.color.HC_text_label);
		// init must run before initCommunicateBar because init assigns communicateActionBar; if
		// that field were still null, the inflated bar would stay as it is.
		init();
		
		if(isfrom.equals("OrderFragmentConsumer")){
			userIsConsumer = true;
			// Any isBroadcast value other than 1 counts as point-to-point.
			isP2p = ndata.isBroadcast != 1;
			currentStatus = ndata.status;
		}
		else if(isfrom.equals("OrderFragmentServer")){
			userIsConsumer = false;
			isP2p = ndata.isBroadcast != 1;
			currentStatus = ndata.status;
		}
		// For other callers currentStatus is "", no map entry matches, getLayoutStyle returns
		// null, and initCommunicateBar removes the bar without adding a new one.
		config = getLayoutStyle(userIsConsumer,isP2p,currentStatus);
		this.initCommunicateBar(config);
		
		// Comments are fetched once a side has commented or the order has finished. The consumer
		// fetches comments addressed to ndata.who.id and the server fetches those addressed to
		// itself. The reply arrives in the marked onSuccess.
		if(!isfrom.equals("InputActivity")){
			if(userIsConsumer){
				if(currentStatus.equals("bc_server_commented") || currentStatus.equals("p2p_server_commented")||
						currentStatus.equals("p2p_finish")||currentStatus.equals("bc_finish"))
					{
						loadDummyDatas(ndata.who.id);
					}
			}
			else{
				if(currentStatus.equals("bc_consumer_commented") || currentStatus.equals("p2p_consumer_commented")||
						currentStatus.equals("p2p_finish")||currentStatus.equals("bc_finish"))
			    {
					loadDummyDatas(gc.userId);
				}
			}
		}
		
		
	}
	
	/**
	 * Binds the detail views and fills them from odata and ndata or, when opened from
	 * InputActivity, from plain intent extras. It also assigns communicateActionBar, which
	 * onCreate needs before it calls initCommunicateBar.
	 */
	private void init(){
		im = (ImageView)findViewById(R.id.orderProgress);
		tvWarmTips = (TextView)findViewById(R.id.warmTips);
		status1 = (TextView)findViewById(R.id.status_1);
		status2 = (TextView)findViewById(R.id.status_2);
		status3 = (TextView)findViewById(R.id.status_3);
		status4 = (TextView)findViewById(R.id.status_4);
		
		rlComment = (RelativeLayout)findViewById(R.id.rl_comment);
		rating = (RatingBar) findViewById(R.id.point);
		tvTime = (TextView)findViewById(R.id.tv_comment_time);
		tvcoment = (TextView)findViewById(R.id.comment);
		
		rlCancel = (RelativeLayout)findViewById(R.id.rl_cancel);
		tvCancelContent = (TextView)findViewById(R.id.cancel_content);
		tvPayWay = (TextView)findViewById(R.id.pay_content);
		tvMeetPrice = (TextView)findViewById(R.id.pay_price);
		
		if(odata != null){
			// denyReason has the form "<userId>:<reason text>", as built by showReason, and only
			// the text after the last colon is shown; for example, "42:Busy" shows "Busy". A
			// reason without a colon only makes the row visible.
			if(odata.denyReason != null && !odata.denyReason.equals("")){
				rlCancel.setVisibility(View.VISIBLE);
				if(odata.denyReason.contains(":")){
					String reason = odata.denyReason.substring(odata.denyReason.lastIndexOf(":")+1);
					tvCancelContent.setText(reason);
				}
			}
			
			// payWay stores the text of one of the PAY_WAY_* string resources, so it is compared
			// with getString of each of them.
			if(odata.payWay != null && !odata.payWay.equals("")){
				if(odata.payWay.equals(getString(R.string.PAY_WAY_CASH))){
					tvPayWay.setText("现金支付");
				}
				else if(odata.payWay.equals(getString(R.string.PAY_WAY_ALIPAY))){
					tvPayWay.setText("支付宝支付");
					if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_MEET)){
						tvMeetPrice.setVisibility(View.VISIBLE);
						// transactionFee is divided by 100 for display, the same hundredths that
						// showPayWay sends to BCPay; for example, 1250 shows "(12.50 元)". The
						// amount appears only for meet-priced orders paid through Alipay or
						// WeChat.
						float price = (float) (Float.parseFloat(odata.transactionFee+"")/100.0);
						tvMeetPrice.setText(String.format("(%.2f 元)", price));
					}
				}
				else if(odata.payWay.equals(getString(R.string.PAY_WAY_WECHAT))){
					tvPayWay.setText("微信支付");
					if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_MEET)){
						tvMeetPrice.setVisibility(View.VISIBLE);
						float price = (float) (Float.parseFloat(odata.transactionFee+"")/100.0);
						tvMeetPrice.setText(String.format("(%.2f 元)", price));
					}
				}
				else if(odata.payWay.equals(getString(R.string.PAY_WAY_FREE))){
					tvPayWay.setText("免费");
				}
				else if(odata.payWay.equals(getString(R.string.PAY_WAY_MEET))){
					tvPayWay.setText("面谈");
				}
			}
		}
		
		// A free need always shows the free label, overriding any pay way text set above.
		if(ndata != null && ndata.priceType != null){
			if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_FREE))
				tvPayWay.setText("免费");
		}
		
		// Each status sets the progress picture, the tip and the four step labels, with colorValue
		// on steps reached and colorLabel on steps still pending. The consumer and server branches
		// share status names but word the tips for their own side.
		if(isfrom.equals("OrderFragmentConsumer")){
			if(odata.status.equals("p2p_send")){
				changeState(R.drawable.pic_send, "温馨提示：已成功生成订单，请等候回应!", "待回应", "待支付", "待服务", "待评价", colorValue, colorLabel, colorLabel, colorLabel);
			}
			if(odata.status.equals("bc_send")){
				changeState(R.drawable.pic_send, "温馨提示：已成功生成订单，请等候回应!", "已发布", "待支付", "待服务", "待评价", colorValue, colorLabel, colorLabel, colorLabel);
			}
			else if(odata.status.equals("p2p_deny")){
				changeState(R.drawable.pic_cancel, "温馨提示：订单结束。此卖家太抢手，翻翻其他牌子吧！", "已回应", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
			else if(odata.status.equals("p2p_agree")){
				changeState(R.drawable.pic_agree, "温馨提示：订单被确认接受，请先选择支付方式", "已回应", "待支付", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
			else if(odata.status.equals("p2p_waitserver")||odata.status.equals("bc_waitserver")){
				changeState(R.drawable.pic_comment, "温馨提示：支付完成，等待卖家服务", "已回应", "已支付", "待服务", "待评价", colorValue, colorValue, colorValue, colorLabel);
			}
			else if(odata.status.equals("p2p_waitcomment")||odata.status.equals("bc_waitcomment")){
				changeState(R.drawable.pic_comment, "温馨提示：服务完成，评价一下卖家的服务吧！", "已回应", "已支付", "已服务", "待评价", colorValue, colorValue, colorValue, colorLabel);
			}
			else if(odata.status.equals("p2p_server_commented")||odata.status.equals("bc_server_commented")){
				changeState(R.drawable.pic_comment, "温馨提示：卖家已经评价，评价一下卖家的服务吧！", "已回应", "已支付", "已服务", "待评价", colorValue, colorValue, colorValue, colorLabel);
			}
			else if(odata.status.equals("p2p_consumer_commented")||odata.status.equals("bc_consumer_commented")){
				changeState(R.drawable.pic_finish, "温馨提示：您已评价卖家，感谢您的评论！", "已回应", "已支付", "已服务", "已评价", colorValue, colorValue, colorValue, colorValue);
			}
			else if(odata.status.equals("p2p_finish")||odata.status.equals("bc_finish")){
				changeState(R.drawable.pic_finish, "温馨提示：双方互评，订单完成！", "已回应", "已支付", "已服务", "已评价", colorValue, colorValue, colorValue, colorValue);
			}
			else if(odata.status.equals("p2p_cancel")||odata.status.equals("bc_cancel")){
				// The canceller id before the last colon decides whether the tip says you or the
				// other side cancelled, and a cancel with no reason counts as the consumer's own.
				// A non-empty reason without a colon matches neither inner test and leaves the
				// step row as inflated.
				if(odata.denyReason != null&&!odata.denyReason.equals("")){
					if(odata.denyReason.contains(":")){
						String denyId = odata.denyReason.substring(0, odata.denyReason.lastIndexOf(":"));
						if(denyId.equals(gc.userId+"")){
							changeState(R.drawable.pic_cancel, "温馨提示：您已进行退单，订单结束！", "已发布", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
						}else{
							changeState(R.drawable.pic_cancel, "温馨提示：对方已进行退单，订单结束！", "已发布", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
						}
					}
				}
				else
				changeState(R.drawable.pic_cancel, "温馨提示：您取消了订单，订单结束！", "已发布", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
			else if(odata.status.equals("bc_catch")){
				changeState(R.drawable.pic_send, "温馨提示：已有人抢单，请选择回应！", "待回应", "待支付", "待服务", "待评价", colorValue, colorLabel, colorLabel, colorLabel);
			}
			else if(odata.status.equals("bc_agree")){
				changeState(R.drawable.pic_agree, "温馨提示：已同意抢单，请先选择支付方式", "已回应", "待支付", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
			else if(odata.status.equals("bc_deny")){
				changeState(R.drawable.pic_cancel, "温馨提示：您拒绝了抢单，可重新发布！", "已回应", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
		}
		else if(isfrom.equals("OrderFragmentServer")){
			// Same cancel handling as the consumer branch, but a cancel with no reason is reported
			// as the buyer's.
			if(odata.status.equals("p2p_cancel")||odata.status.equals("bc_cancel")){
				if(odata.denyReason != null&&!odata.denyReason.equals("")){
					if(odata.denyReason.contains(":")){
						String denyId = odata.denyReason.substring(0, odata.denyReason.lastIndexOf(":"));
						if(denyId.equals(gc.userId+"")){
							changeState(R.drawable.pic_cancel, "温馨提示：您已进行退单，订单结束！", "已发布", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
						}else{
							changeState(R.drawable.pic_cancel, "温馨提示：对方已进行退单，订单结束！", "已发布", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
						}
					}
				}
				else
					changeState(R.drawable.pic_cancel, "温馨提示：买家取消了订单，订单结束！", "已发布", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
			else if(odata.status.equals("p2p_deny")){
				changeState(R.drawable.pic_cancel, "温馨提示：您拒绝了此订单，订单结束！", "已回应", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
			else if(odata.status.equals("p2p_agree")){
				changeState(R.drawable.pic_agree, "温馨提示：您同意了此订单，等待买家付款", "已回应", "待支付", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
			else if(odata.status.equals("p2p_waitserver")||odata.status.equals("bc_waitserver")){
				changeState(R.drawable.pic_comment, "温馨提示：买家已付款，请按时提供服务", "已回应", "已支付", "待服务", "待评价", colorValue, colorValue, colorValue, colorLabel);
			}
			else if(odata.status.equals("p2p_waitcomment")||odata.status.equals("bc_waitcomment")){
				changeState(R.drawable.pic_comment, "温馨提示：完成服务，请评价一下买家吧！", "已回应", "已支付", "已服务", "待评价", colorValue, colorValue, colorValue, colorLabel);
			}
			else if(odata.status.equals("p2p_consumer_commented")||odata.status.equals("bc_consumer_commented")){
				changeState(R.drawable.pic_comment, "温馨提示：买家已经完成评论，请评价一下买家吧！", "已回应", "已支付", "已服务", "待评价", colorValue, colorValue, colorValue, colorLabel);
			}
			else if(odata.status.equals("p2p_server_commented")||odata.status.equals("bc_server_commented")){
				changeState(R.drawable.pic_finish, "温馨提示：您已评价买家，感谢您的评论！", "已回应", "已支付", "已服务", "已评价", colorValue, colorValue, colorValue, colorValue);
			}
			else if(odata.status.equals("p2p_finish")||odata.status.equals("bc_finish")){
				changeState(R.drawable.pic_finish, "温馨提示：双方互评，订单完成！", "已回应", "已支付", "已服务", "已评价", colorValue, colorValue, colorValue, colorValue);
			}
			else if(odata.status.equals("bc_catch")){
				changeState(R.drawable.pic_send, "温馨提示：您已抢单，请等待回应。", "待回应", "待支付", "待服务", "待评价", colorValue, colorLabel, colorLabel, colorLabel);
			}
			else if(odata.status.equals("bc_deny")){
				changeState(R.drawable.pic_cancel, "温馨提示：您的抢单被拒绝。", "已回应", "订单终止", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
			else if(odata.status.equals("bc_agree")){
				changeState(R.drawable.pic_agree, "温馨提示：您的抢单被同意，等待买家付款", "已回应", "待支付", "待服务", "待评价", colorValue, colorValue, colorLabel, colorLabel);
			}
		}
		
		// Looked up here so initCommunicateBar, called after init, can swap this inflated bar for
		// one built from the status config.
		communicateActionBar = (CommunicateActionBar) this.findViewById(R.id.communicate_actionbar);
		
		RelativeLayout rlOrderNumber = (RelativeLayout)findViewById(R.id.orderNumberLayout);
		TextView orderNumber = (TextView)findViewById(R.id.orderNumber);
		if(odata != null)
			orderNumber.setText(odata.squeue);
		// The need detail opens only for the two order-list callers; taps on the order number from
		// InputActivity do nothing.
		rlOrderNumber.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isfrom.equals("OrderFragmentConsumer")||isfrom.equals("OrderFragmentServer")){
					Intent to = new Intent(OrderDetailActivity.this,NeedDetailActivity.class);
					to.putExtra("need", ndata);
					to.putExtra("isFromOrderDetail", true);
					startActivity(to);
					}
			}});
		TextView serverContent = (TextView)findViewById(R.id.serverContent);
		if(ndata != null)
			serverContent.setText(ndata.category.text);
		TextView serverPrice = (TextView)findViewById(R.id.serverPrice);
		if(ndata != null){
			// The per-hour and per-time types append a unit to odata.price, while meet and free
			// show a label instead of an amount.
			if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR))
				serverPrice.setText(odata.price+"元/小时");
			else if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT))
				serverPrice.setText(odata.price+"元/次");
			else if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_MEET))
				serverPrice.setText("面谈");
			else if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_FREE))
				serverPrice.setText("免费");
		}
			
		TextView serverTime = (TextView)findViewById(R.id.serverTime);
		if(ndata != null)
			serverTime.setText(ndata.serverTime);
		TextView serverLocation = (TextView)findViewById(R.id.serverLocation);
		if(ndata != null)
			serverLocation.setText(ndata.position.text);
		
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		// Button 0 closes the screen and button 2 opens AppealActivity; other indices do nothing.
		nav.setListener(new NavigationBarListener() {
			
			@Override
			public void OnNavigationButtonClick(int which) {
				if(which == 0)
				{
					finish();
				}
				else if(which == 2){//需求申诉
					Intent i = new Intent(context,AppealActivity.class);
					startActivity(i);
				}
			}
		});
		
		// Used right after an order is created: the fields come from plain extras, and a "status"
		// extra of "Direct" selects the same first-step label that a p2p_send order shows, instead
		// of the broadcast one.
		if(isfrom.equals("InputActivity")){//直接进入订单状态
		String status = getIntent().getStringExtra("status");
		if(status != null && status.equals("Direct")){
			changeState(R.drawable.pic_send, "温馨提示：已成功生成订单，请等候回应!", "待回应", "待支付", "待服务", "待评价", colorValue, colorLabel, colorLabel, colorLabel);
		}
		else
			changeState(R.drawable.pic_send, "温馨提示：已成功生成订单，请等候回应!", "已发布", "待支付", "待服务", "待评价", colorValue, colorLabel, colorLabel, colorLabel);
		
		TextView teGo = (TextView)findViewById(R.id.tv_go);
		// tv_go is hidden on this path, where the order-number click does nothing.
		teGo.setVisibility(View.GONE);
		
		String squeue = getIntent().getStringExtra("Squeue");
		String contnet = getIntent().getStringExtra("Contnet");
		String time = getIntent().getStringExtra("time");
		String position = getIntent().getStringExtra("Position");
		String priceType = getIntent().getStringExtra("PriceType");
		String price = getIntent().getStringExtra("Price");
		
		orderNumber.setText(squeue);
		serverContent.setText(contnet);
		serverTime.setText(time);
		serverLocation.setText(position);
		// The PriceType extra must be present on this path; a free need also overwrites the pay
		// way label.
		if(priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERHOUR))
			serverPrice.setText(price+"元/小时");
		else if(priceType.equals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT))
			serverPrice.setText(price+"元/次");
		else if(priceType.equals(ApiConfig.PRICE_TYPE_MEET))
			serverPrice.setText("面谈");
		else if(priceType.equals(ApiConfig.PRICE_TYPE_FREE)){
			serverPrice.setText("免费");
			tvPayWay.setText("免费");
		}
		
		}
	}
	/**
	 * Requests the first page (offset 0, ApiConfig.CNT_PER_LOAD items) of comments addressed to
	 * toUserId for this need and its category. The Bundle mark tags the request as a reload, and
	 * the reply goes to the marked onSuccess. Nothing is sent if PostParams returns null.
	 */
	private void loadDummyDatas(int toUserId){
		Bundle marks = new Bundle();
		marks.putInt("loadType", ApiConfig.HTTP_RELOAD);
	
		JSONObject params = PostParams.getCategoryCommentPosts(toUserId, ndata.category.id,
				ndata.id, 0, ApiConfig.CNT_PER_LOAD);
		if(params != null)
			ApiClent.getCategoryComment(params, marks,this);
	}
	
	/**
	 * Runs on the UI thread because the comment callback calls it. point is used directly as
	 * RatingBar progress and has already been doubled by the caller.
	 */
	public void showComment(final String time,final int point,final String comment){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				rlComment.setVisibility(View.VISIBLE);
				rating.setProgress(point);
				tvTime.setText(time);
				tvcoment.setText(comment);
				
			}});
	}
	
	
	/**
	 * Applies one step of the order progress: the picture, the tip, and the text and color of each
	 * of the four step labels from left to right. Only init calls it.
	 */
	public void changeState(int resid,String warmTips,String left,String center1,String center2,String right,int leftColor,int centerColor1,int centerColor2,int rightColor){
		im.setBackgroundResource(resid);
		tvWarmTips.setText(warmTips);
		status1.setText(left);
		status1.setTextColor(leftColor);
		status2.setText(center1);
		status2.setTextColor(centerColor1);
		status3.setText(center2);
		status3.setTextColor(centerColor2);
		status4.setText(right);
		status4.setTextColor(rightColor);
	}
	/**
	 * Replaces the inflated bar with one built for the current status. The old bar is removed from
	 * its parent first, and a null or empty config stops there, which leaves no bar. The new bar
	 * is pinned to the bottom of rContainer; its listener sends phone and chat to the other party
	 * and sends the two action buttons to the status list in config. Nothing changes when
	 * communicateActionBar or its parent is null.
	 */
	private void initCommunicateBar(final CommunicateBarItem config) {
		if(communicateActionBar != null){
			RelativeLayout vp = (RelativeLayout)communicateActionBar.getParent();
			if(vp != null){
				vp.removeView(communicateActionBar);//抽离视图
				if(config == null || config.isEmpty())//若config无数据或为空则直接返回不添加新的actionbar就相当于隐藏了actionbar
					return ;
				CommunicateActionBar cBar = new CommunicateActionBar(this, config.getBarStyle(), config.getWidgetTexts());//生成新的actionbar
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lparams.setMargins(0, 5, 0, 0);
				lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				cBar.setLayoutParams(lparams);
				RelativeLayout rootView = (RelativeLayout)findViewById(R.id.rContainer);
				// Reusing the old id keeps findViewById(R.id.communicate_actionbar) pointing at
				// the new bar.
				cBar.setId(R.id.communicate_actionbar);
				rootView.addView(cBar);
				cBar.setListener(new CommunicateActionBarListener(){

					@Override
					public void onTelClick() {
						// The role is taken from isfrom here: the server calls ndata.who and the
						// consumer calls ndata.toUser. ACTION_CALL places the call directly and
						// needs the CALL_PHONE permission.
						if(isfrom.equals("OrderFragmentServer")&&!TextUtils.isEmpty(ndata.who.tel)){
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ndata.who.tel));
							startActivity(intent);
						}
						else if(isfrom.equals("OrderFragmentConsumer")&&!TextUtils.isEmpty(ndata.toUser.tel)){
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ndata.toUser.tel));
							startActivity(intent);
						}
					}

					@Override
					public void onMsgClick() {
						// Opens the chat with the other party's xmpp_uid, then fetches that user's
						// profile so it can be added to gc.chatUser. jo stays null, and nothing is
						// fetched, when the other party has no xmpp_uid.
						JSONObject jo = null;
						if(!userIsConsumer&&!TextUtils.isEmpty(ndata.who.xmpp_uid)){
							Intent intent = new Intent(OrderDetailActivity.this,WechatActivity.class);
							intent.putExtra("to", ndata.who.xmpp_uid);
							startActivity(intent);
							
							jo = PostParams.getUserInfoByXmppUidPosts(ndata.who.xmpp_uid);
						}	
						else if(userIsConsumer&&!TextUtils.isEmpty(ndata.toUser.xmpp_uid)){
							Intent intent = new Intent(OrderDetailActivity.this,WechatActivity.class);
							intent.putExtra("to", ndata.toUser.xmpp_uid);
							startActivity(intent);
							
							jo = PostParams.getUserInfoByXmppUidPosts(ndata.toUser.xmpp_uid);
						}
						if(jo != null){
							ApiClent.getUserInfoByXmppUid(jo, new ClientCallback(){
								@Override
								public void onSuccess(String method, JSONArray data) {
									if(data.length() > 0){
										GlobalValue gc = GlobalValue.getInstance();
										try {
											boolean isExist = false;
											UserModel u = GsonObject.fromJsonStr(data.getString(0), UserModel.class);
											// The profile is appended only if no chat user with
											// the same xmpp_uid is listed yet, so repeated taps
											// add no duplicates. Parse errors and request failures
											// are dropped silently.
											for(int i=0;i<gc.chatUser.size();i++){
												if(u.xmpp_uid.equals(gc.chatUser.get(i).xmpp_uid)){
													isExist = true;
												}
											}
											if(!isExist){
												gc.chatUser.add(u);
											}
										} catch (Exception e) {
										}
									}
								}

								@Override
								public void onFailure(String method, String message) {

								}

								@Override
								public void onError(String method,
										Exception e) {
								}});
						}
					}

					@Override
					public void onConfirmClick() {
						// Confirm takes the last status in the list and cancel takes the first. So
						// for {"p2p_cancel2","p2p_waitpay"}, confirm starts payment and cancel
						// asks for a reason; with one entry, both buttons read the same status,
						// and an empty list gives "".
						String[] s = config.getStatusChange();
						orderStatus = s.length>0 ?s[s.length-1]:"";
						// A waitpay entry starts payment, but the status actually posted
						// afterwards is the matching waitserver status, which is also the status
						// the bcCallback poll waits for.
						if(orderStatus.equals("p2p_waitpay")||orderStatus.equals("bc_waitpay")){
							if(orderStatus.equals("p2p_waitpay")){
								orderStatus = "p2p_waitserver";}
							else{
								orderStatus = "bc_waitserver";}
							
							// Free needs skip the pay-way dialog: after the notice, OK posts the
							// update with payWay set to the free label.
							if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_FREE))
							{
								View view = getLayoutInflater().inflate(R.layout.dialog_pay_free, null);
								final CircularDialog dialog = new CircularDialog(OrderDetailActivity.this, 600, 320, view, R.style.self_dialog);
								dialog.show();
								
								odata.payWay = getString(R.string.PAY_WAY_FREE);
								
								Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
								
								btnOK.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
										pd = ProgressDialog.show(OrderDetailActivity.this, "请稍后...", "");
										// The request runs off the main thread, and its reply
										// reaches onSuccess or onError, which dismisses pd through
										// handler.
										new Thread(new Runnable() {
								            @Override
								            public void run() {
								            	JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus,odata.denyReason,odata.payWay);
												ApiClent.updateNeedOrder(jo, OrderDetailActivity.this);
												}}).start(); 
									}});
							}
							else if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_MEET)){
								View view = getLayoutInflater().inflate(R.layout.dialog_on_off_line, null);
								final CircularDialog dialog = new CircularDialog(OrderDetailActivity.this, 600, 300, view, R.style.self_dialog);
								dialog.show();
								
								Button btnOnLinePay = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
								Button btnOffLinePay = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
								btnOnLinePay.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View arg0) {			
										dialog.cancel();
 
										View view = getLayoutInflater().inflate(R.layout.dialog_input_price, null);
										// This variable shadows the outer dialog, so the buttons
										// below close the amount dialog; the online/offline choice
										// was already cancelled just above.
										final CircularDialog dialog = new CircularDialog(OrderDetailActivity.this, 640, 360, view, R.style.self_dialog);
										dialog.show();
										
										Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_OK);
										Button btnCancel = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
										final EditText edtPrice = (EditText)dialog.getWindow().findViewById(R.id.edt_price);
										
										edtPrice.addTextChangedListener(new TextWatcher(){
											@Override
											public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
												
											}

											@Override
											public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
												
											}
											@Override
											public void afterTextChanged(Editable edt) {
												// Limits the amount as it is typed. Without a dot,
												// or with the dot in first place, at most 9
												// characters are kept, so a tenth digit typed after
												// "123456789" is deleted. After a dot, at most two
												// decimals are kept: "12.345" has 3 digits after
												// position 2, so its last digit is deleted to give
												// "12.34".
												String temp = edt.toString();
												int posDot = temp.indexOf(".");
												if (posDot <= 0) {
													if (temp.length() > 9) {
														edt.delete(9, 10);
												}
											}
											else if(temp.length() - posDot - 1 > 2){
												edt.delete(posDot + 3, posDot + 4);
											}
									  }
											
									});
										
										btnOK.setOnClickListener(new OnClickListener(){
	
											@Override
											public void onClick(View arg0) {
												try {
													// An empty field counts as 0.0 and unparsable text
													// as 0, and a zero amount keeps the dialog open with
													// a toast. Any other amount is kept in meetPayPrice
													// and leads on to the pay-way choice.
													meetPayPrice = Float.parseFloat(edtPrice.getText().length()==0?"0.0":edtPrice.getText().toString());		
												} catch (NumberFormatException e) {
													meetPayPrice = 0;
												}
													if(meetPayPrice == 0){
														Toast.makeText(context, "请填写大于0的付款金额", Toast.LENGTH_SHORT).show();
														return;
													}
													else{
														dialog.dismiss();
														ChoosePayWay();
													}
												}
											});
											btnCancel.setOnClickListener(new OnClickListener(){

			              					@Override
											public void onClick(View arg0) {
												dialog.dismiss();
											}});
								 }});

								btnOffLinePay.setOnClickListener(new OnClickListener(){

									@Override
									public void onClick(View arg0) {
										// Offline meet payment posts "" as the deny reason, where
										// the other update paths pass odata.denyReason.
										odata.payWay = getString(R.string.PAY_WAY_MEET);										
										dialog.cancel();
										
										pd = ProgressDialog.show(context, "请稍后...", "");
										new Thread(new Runnable() {
											      @Override
											      public void run() {
											    	  JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus,"",odata.payWay);
													  ApiClent.updateNeedOrder(jo, OrderDetailActivity.this);
													}}).start(); 
									
								}});							
								
							}
							else{
							// Priced needs go straight to the pay-way choice; orderStatus already
							// holds the waitserver status that showPayWay posts for cash.
							ChoosePayWay();
							}
						}
						
						else if(orderStatus.equals("p2p_cancel2")){
							// getDenyReason only shows the dialog and returns, so orderStatus is
							// rewritten to the plain cancel status before the user can tap OK.
							// showReason then posts that plain status.
							getDenyReason();
							orderStatus = "p2p_cancel";
						}
						else if(orderStatus.equals("bc_cancel2")){
							getDenyReason();
							orderStatus = "bc_cancel";
						}
						else if(orderStatus.equals("p2p_consumer_commented")
								||orderStatus.equals("bc_consumer_commented")){
							Intent i = new Intent(context,CommentActivity.class);
							i.putExtra("needId", ndata.id);
							i.putExtra("categoryId", odata.need.category.id);
							i.putExtra("toUserId", odata.need.toUser);
							i.putExtra("commentType", "CTS");
							startActivityForResult(i,COMMENT);
						}				
						else if(orderStatus.equals("p2p_server_commented")
								||orderStatus.equals("bc_server_commented")){
							Intent i = new Intent(context,CommentActivity.class);
							i.putExtra("needId", ndata.id);
							i.putExtra("categoryId", odata.need.category.id);
							i.putExtra("toUserId", odata.need.who);
							i.putExtra("commentType", "STC");
							startActivityForResult(i,COMMENT);
						}
						else{
						
						// All other statuses are confirmed in a dialog whose title depends on the
						// status. A status without a title, such as bc_catch from the server's
						// broadcast bar, shows an empty title but still posts on OK.
						View view = getLayoutInflater().inflate(R.layout.dialog_operate_confirm, null);
						final CircularDialog dialog = new CircularDialog(OrderDetailActivity.this, 600, 320, view, R.style.self_dialog);
						dialog.show();
						Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
						Button btnCancel = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
						TextView tvTitle = (TextView)dialog.getWindow().findViewById(R.id.tv_title);
						String sText = "";
						if(orderStatus.equals("p2p_agree"))
							sText = "确定要同意订单吗？";
						else if(orderStatus.equals("bc_agree"))
							sText = "确定要同意此抢单吗？";
						else if(orderStatus.equals("p2p_cancel")||orderStatus.equals("bc_cancel"))
							sText = "是否取消此定单？";
						else if(orderStatus.equals("p2p_waitcomment")||orderStatus.equals("bc_waitcomment"))
							sText = "确定服务完成？";
						tvTitle.setText(sText);
						btnOK.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View arg0) {				
								// An empty orderStatus, which comes from a bar with no status
								// entries, makes OK do nothing.
								if(!orderStatus.equals("")){
									pd = ProgressDialog.show(OrderDetailActivity.this, "请稍后...", "");
									new Thread(new Runnable() {
										      @Override
										      public void run() {
										    	  JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus,odata.denyReason,odata.payWay);
												ApiClent.updateNeedOrder(jo, OrderDetailActivity.this);
												}}).start(); 
								}
							}
						});
						
						btnCancel.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View arg0) {
								dialog.cancel();
							}
							});
					  }
				  }

					@Override
					public void onCancelClick() {
						String[] s = config.getStatusChange();
						// Takes the first status in the list, which is the cancel-side action in
						// two-entry lists.
						orderStatus = s.length>0? s[0] :"";
						// Same reasoned-cancel handling as on the confirm side.
						if(orderStatus.equals("p2p_cancel2")){
							getDenyReason();
							orderStatus = "p2p_cancel";
						}
						else if(orderStatus.equals("bc_cancel2")){
							getDenyReason();
							orderStatus = "bc_cancel";
						}
						else{
						
						View view = getLayoutInflater().inflate(R.layout.dialog_operate_confirm, null);
						final CircularDialog dialog = new CircularDialog(OrderDetailActivity.this, 600, 320, view, R.style.self_dialog);
						dialog.show();
						Button btnOK = (Button)dialog.getWindow().findViewById(R.id.btn_ok);
						Button btnCancel = (Button)dialog.getWindow().findViewById(R.id.btn_cancel);
						TextView tvTitle = (TextView)dialog.getWindow().findViewById(R.id.tv_title);
						String sText = "";
						// Only deny statuses get a title here; with a one-entry list, the cancel
						// side posts the same status the confirm side would.
						if(orderStatus.equals("p2p_deny"))
							sText = "确定要拒绝订单吗？";
						else if(orderStatus.equals("bc_deny"))
							sText = "确定要拒绝此抢单吗？";
						
						tvTitle.setText(sText);
						btnOK.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View arg0) {				
								if(!orderStatus.equals("")){
									pd = ProgressDialog.show(OrderDetailActivity.this, "请稍后...", "");
									new Thread(new Runnable() {
										      @Override
										      public void run() {
										    	  JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus,odata.denyReason,odata.payWay);
												ApiClent.updateNeedOrder(jo, OrderDetailActivity.this);
												}}).start(); 
								}
							}
						});
						
						btnCancel.setOnClickListener(new OnClickListener(){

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
	
	
	/**
	 * Builds the bar config for every status of the viewer's role and returns the one for status,
	 * or null when the role has no entry. Examples of null are p2p_cancel and bc_cancel on the
	 * server side, or "" for other callers. Each CommunicateBarItem holds a bar layout, its button
	 * texts and the statuses its actions post. In two-entry status lists the cancel-side status
	 * comes first and the confirm-side status last, matching onCancelClick and onConfirmClick.
	 */
	private CommunicateBarItem getLayoutStyle(boolean userIsConsumer, boolean isp2p,
			String status) {
		CommunicateBarItem item ;
		Map<String,CommunicateBarItem>config = new HashMap<String,CommunicateBarItem>();
		if(userIsConsumer){
			config.put("p2p_send",
					new CommunicateBarItem(R.layout.communicate_action_bar_style1,
					new String[]{"取消订单"},
					new String[]{"p2p_cancel"}));
			config.put("p2p_deny", new CommunicateBarItem());
			// Entries ending in "cancel2" open the reason dialog before cancelling, and "waitpay"
			// entries start payment; the listener rewrites both before anything is posted.
			config.put("p2p_agree"
					, new CommunicateBarItem(R.layout.communicate_action_bar_style4,
					new String[]{"电话", "私聊","退单", "支付"},
					new String[]{"p2p_cancel2","p2p_waitpay"}));
			config.put("p2p_waitserver", 
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","确认服务"},
					new String[]{"p2p_waitcomment"}));
			config.put("p2p_waitcomment",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","请评价一下卖家吧"},
					new String[]{"p2p_consumer_commented"}));
			config.put("p2p_server_commented",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","请评价一下卖家吧"},
					new String[]{"p2p_consumer_commented"}));
			config.put("p2p_consumer_commented", new CommunicateBarItem());
			config.put("p2p_finish", new CommunicateBarItem());
			config.put("p2p_cancel", new CommunicateBarItem());
			
			config.put("bc_send",
					new CommunicateBarItem(R.layout.communicate_action_bar_style1,
					new String[]{"取消订单"},
					new String[]{"bc_cancel"}));
			
			// On the consumer side, a caught broadcast can be rejected (bc_deny, first) or
			// accepted (bc_agree, last).
			config.put("bc_catch",
					new CommunicateBarItem(R.layout.communicate_action_bar_style4,
					new String[]{"电话", "私聊","拒绝抢单", "同意抢单"},
					new String[]{"bc_deny","bc_agree"}));
			config.put("bc_agree",
					new CommunicateBarItem(R.layout.communicate_action_bar_style4,
					new String[]{"电话", "私聊","退单", "支付"},
					new String[]{"bc_cancel2","bc_waitpay"}));
			config.put("bc_waitserver",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","确认服务"},
					new String[]{"bc_waitcomment"}));
			config.put("bc_deny", new CommunicateBarItem());
			config.put("bc_waitcomment",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","请评价一下卖家吧"},
					new String[]{"bc_consumer_commented"}));
			config.put("bc_server_commented",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","请评价一下卖家吧"},
					new String[]{"bc_consumer_commented"}));	
			config.put("bc_consumer_commented", new CommunicateBarItem());
			config.put("bc_cancel", new CommunicateBarItem());
			config.put("bc_finish", new CommunicateBarItem());
		}else{
			config.put("p2p_send",
					new CommunicateBarItem(R.layout.communicate_action_bar_style4,
					new String[]{"电话", "私聊","拒绝订单", "同意订单"},
					new String[]{"p2p_deny","p2p_agree"}));
			config.put("p2p_agree", 
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","退单"},
					new String[]{"p2p_cancel2"}));
			config.put("p2p_waitserver", 
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "找ta聊天","退单"},
					new String[]{"p2p_cancel2"}));
			config.put("p2p_deny", new CommunicateBarItem());
			config.put("p2p_waitcomment",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","请评价一下买家吧"},
					new String[]{"p2p_server_commented"}));
			config.put("p2p_consumer_commented",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
					new String[]{"电话", "私聊","请评价一下买家吧"},
					new String[]{"p2p_server_commented"}));
			config.put("p2p_server_commented", new CommunicateBarItem());
			config.put("p2p_finish", new CommunicateBarItem());		
				
			// On the server side of a broadcast, the single action posts bc_catch.
			config.put("bc_send", 
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
							new String[]{"电话", "私聊","立即抢单"},
							new String[]{"bc_catch"}));
			// An empty status list leaves orderStatus "" in either handler, so these bars never
			// post an update.
			config.put("bc_catch", 
					new CommunicateBarItem(R.layout.communicate_action_bar_style2,
							new String[]{"电话联系", "找ta聊天"},
							new String[]{}));
			config.put("bc_deny", new CommunicateBarItem());
			config.put("bc_agree",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
							new String[]{"电话", "私聊","退单"},
							new String[]{"bc_cancel2"}));
			config.put("bc_waitserver", 
					new CommunicateBarItem(R.layout.communicate_action_bar_style2,
							new String[]{"电话", "找ta聊天"},
							new String[]{}));
			config.put("bc_waitcomment",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
							new String[]{"电话", "私聊","请评价一下买家吧"},
							new String[]{"bc_server_commented"}));
			config.put("bc_consumer_commented",
					new CommunicateBarItem(R.layout.communicate_action_bar_style3,
							new String[]{"电话", "私聊","请评价一下买家吧"},
							new String[]{"bc_server_commented"}));
			config.put("bc_server_commented", new CommunicateBarItem());
			config.put("bc_finish", new CommunicateBarItem());
		}
		// Statuses missing from the map give null, which initCommunicateBar handles by removing
		// the bar.
		item = config.get(status);
		return item;
		
	}	
	
	/**
	 * Shows the five-reason dialog. Row taps go through checkDialogItem to set choose, OK with a
	 * pick calls showReason, and cancel clears choose. The method returns at once, before any
	 * choice is made.
	 */
	public void getDenyReason(){
		View view = getLayoutInflater().inflate(R.layout.dialog_deny_reason, null);
		reasonDialog = new CircularDialog(this, 600, 930, view, R.style.self_dialog);
		reasonDialog.show();
		

		View rlReason1 = reasonDialog.getWindow().findViewById(R.id.rl_reason1);
		View rlReason2 = reasonDialog.getWindow().findViewById(R.id.rl_reason2);
		View rlReason3 = reasonDialog.getWindow().findViewById(R.id.rl_reason3);
		View rlReason4 = reasonDialog.getWindow().findViewById(R.id.rl_reason4);
		View rlReason5 = reasonDialog.getWindow().findViewById(R.id.rl_reason5);
		
		Button btnCancel = (Button)reasonDialog.getWindow().findViewById(R.id.btn_cancel);
		Button btnOK = (Button)reasonDialog.getWindow().findViewById(R.id.btn_ok);
		
		rlReason1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				checkDialogItem(reasonDialog, R.id.rl_reason1);
			}});
		
		rlReason2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				checkDialogItem(reasonDialog, R.id.rl_reason2);
			}});
		
		rlReason3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				checkDialogItem(reasonDialog, R.id.rl_reason3);
			}});
		
		rlReason4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				checkDialogItem(reasonDialog, R.id.rl_reason4);
			}});
		
		rlReason5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				checkDialogItem(reasonDialog, R.id.rl_reason5);
			}});
		
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				reasonDialog.dismiss();
				// Clearing choose stops a reason id from reaching the pay-way dialog, which shares
				// the field.
				choose = 0;
			}});
		
		btnOK.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// choose is 0 when no row was tapped, so OK only shows a toast.
				if(choose != 0){
					showReason(choose);
					reasonDialog.dismiss();
				}
				else
					showToast("请选择退单原因");
				
			}});
	}
	
	/**
	 * Makes the rows act as a single choice: the tapped row's box is checked, the others in its
	 * group are cleared, and choose is set to the string resource whose text later goes into
	 * denyReason or payWay. Reason ids touch only the five reason boxes and way ids only the three
	 * way boxes, so each branch uses only the lookups for its own dialog.
	 */
	public void checkDialogItem(Dialog dialog,int id){
		
		CheckBox ch1 = (CheckBox)dialog.getWindow().findViewById(R.id.ch_reason1);
		CheckBox ch2 = (CheckBox)dialog.getWindow().findViewById(R.id.ch_reason2);
		CheckBox ch3 = (CheckBox)dialog.getWindow().findViewById(R.id.ch_reason3);
		CheckBox ch4 = (CheckBox)dialog.getWindow().findViewById(R.id.ch_reason4);
		CheckBox ch5 = (CheckBox)dialog.getWindow().findViewById(R.id.ch_reason5);
		
		CheckBox way1 = (CheckBox)dialog.getWindow().findViewById(R.id.ch_way1);
		CheckBox way2 = (CheckBox)dialog.getWindow().findViewById(R.id.ch_way2);
		CheckBox way3 = (CheckBox)dialog.getWindow().findViewById(R.id.ch_way3);

		if(id == R.id.rl_reason1){
			choose = R.string.DenyReason1;
			ch1.setChecked(true);
			ch2.setChecked(false);
			ch3.setChecked(false);
			ch4.setChecked(false);
			ch5.setChecked(false);
		}
		else if(id == R.id.rl_reason2){
			choose = R.string.DenyReason2;
			ch1.setChecked(false);
			ch2.setChecked(true);
			ch3.setChecked(false);
			ch4.setChecked(false);
			ch5.setChecked(false);
		}
		else if(id == R.id.rl_reason3){
			choose = R.string.DenyReason3;
			ch1.setChecked(false);
			ch2.setChecked(false);
			ch3.setChecked(true);
			ch4.setChecked(false);
			ch5.setChecked(false);
		}
		else if(id == R.id.rl_reason4){
			choose = R.string.DenyReason4;
			ch1.setChecked(false);
			ch2.setChecked(false);
			ch3.setChecked(false);
			ch4.setChecked(true);
			ch5.setChecked(false);
		}
		else if(id == R.id.rl_reason5){
			choose = R.string.DenyReason5;
			ch1.setChecked(false);
			ch2.setChecked(false);
			ch3.setChecked(false);
			ch4.setChecked(false);
			ch5.setChecked(true);
		}
		else if(id == R.id.rl_way1){
			choose = R.string.PAY_WAY_CASH;
			way1.setChecked(true);
			way2.setChecked(false);
			way3.setChecked(false);
		}
		else if(id == R.id.rl_way2){
			choose = R.string.PAY_WAY_ALIPAY;
			way1.setChecked(false);
			way2.setChecked(true);
			way3.setChecked(false);
		}
		else if(id == R.id.rl_way3){
			choose = R.string.PAY_WAY_WECHAT;
			way1.setChecked(false);
			way2.setChecked(false);
			way3.setChecked(true);
		}
		
	}
	
	
	/**
	 * Stores the reason as "<userId>:<text>"; for example, user 42 gives "42:" followed by the
	 * chosen text, which init later splits at the last colon. It then posts orderStatus on a
	 * worker thread. An argument of 0 keeps the previous denyReason.
	 */
	public void showReason(int reason){
		if(reason != 0){
			odata.denyReason = gc.userId + ":" + getString(reason);
		}
		pd = ProgressDialog.show(this, "退单中，请稍后...", "");
		new Thread(new Runnable(){
			@Override
			public void run() {
				JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus,odata.denyReason,odata.payWay);
				ApiClent.updateNeedOrder(jo, OrderDetailActivity.this);
				}}).start(); 
	}
	
	/**
	 * Sets payWay from the chosen label and converts the amount to hundredths, truncated by the
	 * int cast: meetPayPrice for meet-priced needs and ndata.price otherwise, so 12.5 gives 1250.
	 * Online channels send a BCPay request with squeue as the bill number and pass the outcome to
	 * bcCallback; cash posts orderStatus directly. The branch follows the choose field, which
	 * ChoosePayWay passes in as wayString.
	 */
	public void showPayWay(int wayString){
		if(wayString != 0){
			odata.payWay = getString(wayString);
		}
			
		int pay;
		
		if(ndata.priceType.equals(ApiConfig.PRICE_TYPE_MEET))
			pay = (int) (meetPayPrice * 100);
		else
			pay = (int) (ndata.price * 100);
			
		if(choose == R.string.PAY_WAY_ALIPAY){//支付宝
			Map<String, String> mapOptional = new HashMap<String, String>();

			BCPay.getInstance(this).reqAliPaymentAsync(
					"服务分类: "+ndata.category.text,
					pay,
					odata.squeue,
					mapOptional, 
					bcCallback); 
		}
		else if(choose == R.string.PAY_WAY_WECHAT){//微信
			Map<String, String> mapOptional = new HashMap<String, String>();

			// WeChat payment needs the app installed, in a version that supports payment;
			// otherwise only a toast appears and no request is sent.
			if (!BCPay.isWXAppInstalledAndSupported() ||// 判断 微信是否安装
					!BCPay.isWXPaySupported()) {// 判断微信版本是否支持微信支付
				Toast.makeText(this,"您尚未安装微信或者安装的微信版本不支持",Toast.LENGTH_LONG).show();
			}else{

				BCPay.getInstance(this).reqWXPaymentAsync(
						"服务分类: "+ndata.category.text,
						pay, 
						odata.squeue, 
						mapOptional, 
						bcCallback);
				}
			
		}
		else if(choose == R.string.PAY_WAY_CASH){	//现金
			
			pd = ProgressDialog.show(OrderDetailActivity.this, "请稍后...", "");
			new Thread(new Runnable() {
				      @Override
				      public void run() {
				    	  JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus,odata.denyReason,odata.payWay);
						ApiClent.updateNeedOrder(jo, OrderDetailActivity.this);
						}}).start(); 
			
		}
	}
	
	/**
	 * Created with the activity on the main thread, so worker-thread callbacks use it to dismiss
	 * pd there. pd must have been shown before the request whose reply lands here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};
	
	/**
	 * Same pattern as getDenyReason, for the three pay ways (cash, Alipay, WeChat): a pick calls
	 * showPayWay and then closes the dialog, and cancel clears choose.
	 */
	private void ChoosePayWay(){
		View view = getLayoutInflater().inflate(R.layout.dialog_pay_way, null);
		wayDialog = new CircularDialog(this, 600, 690, view, R.style.self_dialog);
		wayDialog.show();
		
		View rlway1 = wayDialog.getWindow().findViewById(R.id.rl_way1);
		View rlway2 = wayDialog.getWindow().findViewById(R.id.rl_way2);
		View rlway3 = wayDialog.getWindow().findViewById(R.id.rl_way3);
		
		Button btnCancel = (Button)wayDialog.getWindow().findViewById(R.id.btn_cancel);
		Button btnOK = (Button)wayDialog.getWindow().findViewById(R.id.btn_ok);
		
		rlway1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				checkDialogItem(wayDialog, R.id.rl_way1);
			}});
				
		rlway2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				checkDialogItem(wayDialog, R.id.rl_way2);
			}});
		
		rlway3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				checkDialogItem(wayDialog, R.id.rl_way3);
			}});
		
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				wayDialog.dismiss();
				choose = 0;
			}});
		
		btnOK.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(choose != 0){
					showPayWay(choose);
					wayDialog.dismiss();
				}
				else
					showToast("请选择支付方式");
				
			}});
	}
	
	
	
	/**
	 * Only COMMENT results with success set to true post a status, namely the first entry of the
	 * bar's list; for example, a consumer at p2p_waitcomment posts p2p_consumer_commented. The
	 * local orderStatus is effectively final, so the worker thread's Runnable can read it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case COMMENT:
			if(data != null){
			boolean istrue = data.getBooleanExtra("success", false);
			if(istrue)
			{
				String[] s = config.getStatusChange();
				String orderStatus = s.length>0? s[0] :"";
				if(!orderStatus.equals("")){
					pd = ProgressDialog.show(OrderDetailActivity.this, "请稍后...", "");
					new Thread(new Runnable() {
						      @Override
						      public void run() {
						    	  JSONObject jo = PostParams.updateNeedOrderPosts(gc.userId, ndata.orderId, orderStatus,odata.denyReason,odata.payWay);
								ApiClent.updateNeedOrder(jo, OrderDetailActivity.this);
								}}).start(); 
				}
			
			}
		  }
		  break;
		}
	}
	
	
	
	@Override
	public void onSuccess(String method, JSONArray data){
		// Handles two plain requests: the status update and the order lookup that the payment poll
		// sends.
		if(method.equals(ApiConfig.METHOD_UPDATE_NEED_ORDER)){
			UpdateResModel res;
			try {
				// An unreadable reply hides the progress dialog, shows a failure toast and keeps
				// the screen open.
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
				showToast("操作失败!");
				return;
			}
			// res 0 means the update was accepted: the screen closes and MainActivity opens with
			// extras naming the source and the role. Any other res shows a failure toast and also
			// closes the screen.
			if(res.res == 0){
			
			finish();
			handler.sendEmptyMessage(0);
			Intent i = new Intent(OrderDetailActivity.this,MainActivity.class);
			i.putExtra("isfromNeedDetail", "fromNeedDetail");
			i.putExtra("IsConsumer", userIsConsumer);
			startActivity(i);
		
			}
			else{
				showToast("操作失败!");
				finish();
			}
		}
		
		else if(method.equals(ApiConfig.METHOD_GET_USER_ORDER_BYID)){
			if(data.length() > 0)
			{
				try
				{
					String parseStr = data.getString(0);
					parseStr = ApiClent.replaceArrayJsonStr(parseStr);
					OrderModel o = GsonObject.fromJsonStr(parseStr, OrderModel.class);
					
					// Only a waitserver status ends the poll early; any other status leaves
					// runnableGetStatus queued for the next try, and parse errors are only logged.
					if(o.status.equals("p2p_waitserver") ||o.status.equals("bc_waitserver"))
					{								//若返回状态为成功付款，成功跳转
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								handlerGetStatus.removeCallbacks(runnableGetStatus);	
								Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(0);	//加载框消失
								
								finish();
								Intent i = new Intent(OrderDetailActivity.this,MainActivity.class);
								i.putExtra("isfromNeedDetail", "fromNeedDetail");
								i.putExtra("IsConsumer", userIsConsumer);
								startActivity(i);
							}});
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}else{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						handlerGetStatus.removeCallbacks(runnableGetStatus);
						handler.sendEmptyMessage(0);
					}});
			}
		}
		
	}

	@Override
	public void onFailure(String method, String message) {
		// Failures share onError's handling, with e passed as null.
		onError(method, null);
	}

	@Override
	public void onError(String method,Exception e) {
		// Only update failures are reported; failed poll lookups are ignored, so the poll keeps
		// its schedule.
		if(method.equals(ApiConfig.METHOD_UPDATE_NEED_ORDER)){
			handler.sendEmptyMessage(0);
			showToast("操作失败!");
		}
	}
	
	/**
	 * Posts to the UI thread so worker-thread callbacks can call it.
	 */
	private void showToast(final String text){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(OrderDetailActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
		
	}

	/**
	 * Parses each comment into mDatas and gives up at the first bad item without showing anything.
	 * It then shows the first comment with its point doubled and truncated for the RatingBar, so
	 * 4.5 becomes 9 and 3.7 becomes 7.
	 */
	@Override
	public void onSuccess(String method, Bundle mark, JSONArray data) {
		for(int i=0;i<data.length();i++){
			try {
				String parseStr = data.getString(i);
				parseStr = ApiClent.replaceArrayJsonStr(parseStr);
				CommentModel cm = GsonObject.fromJsonStr(parseStr, CommentModel.class);
				mDatas.add(cm);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		if(mDatas != null && mDatas.size() >0){
			String time = mDatas.get(0).uptime;
			int point = (int) (mDatas.get(0).point * 2);
			String content = mDatas.get(0).text;
			showComment(time, point, content);
		}
	}

	/**
	 * Comment load failures are ignored, so showComment is not reached.
	 */
	@Override
	public void onFailure(String method, Bundle mark, String message) {
		
	}

	@Override
	public void onError(String method, Bundle mark, Exception e) {
		
	}
	
	/**
	 * The poll step, created after a successful payment and removed by onSuccess once the order
	 * shows as paid or the lookup comes back empty.
	 */
	private Runnable runnableGetStatus;
	/**
	 * Created with the activity on the main thread, so the poll steps and their toast and
	 * navigation run there.
	 */
	private Handler handlerGetStatus = new Handler();
	
	/**
	 * Poll budget: each step sends one lookup and decrements it, and when it reaches 0 the screen
	 * stops waiting.
	 */
	private int getTime = 3;
	
	/**
	 * Receives the BCPay result and handles it on the UI thread: SUCCESS starts the order poll,
	 * while CANCEL and FAIL only show a toast. Any bill id in the result is then queried and
	 * logged.
	 */
	BCCallback bcCallback = new BCCallback() {
		      public void done(final BCResult bcResult) {
		          final BCPayResult bcPayResult = (BCPayResult) bcResult;
		         
		          	runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    
		                    switch (bcPayResult.getResult()) {
		                    
		                    case "SUCCESS":
		                    	pd = ProgressDialog.show(OrderDetailActivity.this, "支付成功，请稍后...", "");
		                    	//当调起支付成功之后，然后进行多次轮询，直到服务器端状态改为成功
		                    	new Thread(new Runnable() {  
									@Override
									public void run() {
										//添加延时回调函数，每次延时1s用于检验订单状态是否为成功
										runnableGetStatus = new Runnable(){
											@Override
											public void run() {
												// With getTime at 3, lookups go out about 1, 2 and 3
												// seconds after success. At about 4 seconds the
												// screen closes with a toast saying to check the
												// order list later, unless a waitserver reply has
												// already stopped the poll.
												if(getTime != 0)
												{
													JSONObject jo = PostParams.getUserOrderByIdPosts(gc.userId, ndata.orderId);
													ApiClent.getUserOrderById(jo, OrderDetailActivity.this);
													getTime--;
													handlerGetStatus.postDelayed(this, 1000);
												}
												else
												{
													Toast.makeText(context, "支付成功,稍后查看订单列表状态", Toast.LENGTH_LONG).show();
													finish();
													Intent i = new Intent(OrderDetailActivity.this,MainActivity.class);
													i.putExtra("isfromNeedDetail", "fromNeedDetail");
													i.putExtra("IsConsumer", userIsConsumer);
													startActivity(i);
												}
											}};
											
										handlerGetStatus.postDelayed(runnableGetStatus, 1000);
									}
								}).start();
		                        
		                        break;
		                    case "CANCEL":
		                        Toast.makeText(OrderDetailActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
		                        break;
		                    case "FAIL":
		                        Toast.makeText(OrderDetailActivity.this,
		                                "支付失败, 原因: " + bcPayResult.getErrMsg() +
		                                ", " + bcPayResult.getDetailInfo(),
		                                Toast.LENGTH_LONG).show();

		                        break;
		                    default:
		                        break;
		                }
		                    // The bill lookup only writes to the log and does not affect the flow
		                    // above.
		                    if (null != bcPayResult.getId()) {
		                        Log.w(TAG, "bill id retrieved : " + bcPayResult.getId());
		                        getBillInfoByID(bcPayResult.getId());
		                    }
		                }
		            });
		        }
		    };
		    
			 /**
			  * Queries the bill by id and writes its fields to the log. The trade number is logged
			  * only for paid bills and the revert result otherwise; no field or view is changed.
			  */
			 void getBillInfoByID(String id) {
		        BCQuery.getInstance().queryBillByIDAsync(id, new BCCallback() {
		            public void done(BCResult result) {
		                BCQueryBillResult billResult = (BCQueryBillResult) result;
		                Log.d(TAG, "------ response info ------");
		                Log.d(TAG, "------getResultCode------" + billResult.getResultCode());
		                Log.d(TAG, "------getResultMsg------" + billResult.getResultMsg());
		                Log.d(TAG, "------getErrDetail------" + billResult.getErrDetail());

		                Log.d(TAG, "------- bill info ------");
		                BCBillOrder billOrder = billResult.getBill();
		                Log.d(TAG, "订单号:" + billOrder.getBillNum());
		                Log.d(TAG, "订单金额, 单位为分:" + billOrder.getTotalFee());
		                Log.d(TAG, "渠道类型:" + BCReqParams.BCChannelTypes.getTranslatedChannelName(billOrder.getChannel()));
		                Log.d(TAG, "子渠道类型:" + BCReqParams.BCChannelTypes.getTranslatedChannelName(billOrder.getSubChannel()));
		                Log.d(TAG, "订单是否成功:" + billOrder.getPayResult());

		                if (billOrder.getPayResult()) {
		                    Log.d(TAG, "渠道返回的交易号，未支付成功时，是不含该参数的:" + billOrder.getTradeNum());
		                } else {
		                    Log.d(TAG, "订单是否被撤销，该参数仅在线下产品（例如二维码和扫码支付）有效:" + billOrder.getRevertResult());
		                }
		                Log.d(TAG, "订单创建时间:" + new Date(billOrder.getCreatedTime()));
		                Log.d(TAG, "扩展参数:" + billOrder.getOptional());
		                Log.w(TAG, "订单是否已经退款成功(用于后期查询): " + billOrder.getRefundResult());
		                Log.w(TAG, "渠道返回的详细信息，按需处理: " + billOrder.getMessageDetail());
		                
		            }
		        });
		    }
}
