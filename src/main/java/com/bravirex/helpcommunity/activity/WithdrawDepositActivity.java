/*
 * Shows the user's balance from gc.me.cash and the withdrawal account from gc.me.payUserInfo, and
 * submits a withdrawal through ApiClent. onCreate builds the views and then asks the server for
 * pay user info. The reply lands in onSuccess, which stores it in gc.me.payUserInfo and redraws
 * the account line. The OK button checks the typed amount against the local balance before
 * posting, and on a success reply the balance is lowered locally and the screen closes. Network
 * callbacks switch to the UI thread with runOnUiThread before touching views or gc.me.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PayUserInfo;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现：显示余额和提现账户，提交不超过余额的提现金额
 */
public class WithdrawDepositActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	private static final int PAYACCOUNT = 0x00;
	private GlobalValue gc;
	private Context context;
	private TextView tvMoney, tvAccount;
	private EditText edtMoney;
	/**
	 * Last amount the user submitted; onSuccess subtracts this same value from gc.me.cash when the
	 * withdrawal reply has res 0.
	 */
	private float cash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_deposit);
		context = this;
		init();

		// Sent after init(), so showAccount() first draws whatever is already cached and draws
		// again once the reply arrives.
		JSONObject jo = PostParams.payGetUserInfoPosts(gc.userId);
		ApiClent.payGetUserInfo(jo, this);
	}

	private void init() {
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		});

		tvMoney = (TextView) findViewById(R.id.tv_money_label);
		tvAccount = (TextView) findViewById(R.id.tv_withdraw_deposit_account);
		edtMoney = (EditText) findViewById(R.id.edt_money);
		showMoney();
		showAccount();

		// 设置提现账户
		tvAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayUserInfo info = gc.me.payUserInfo;
				// Passes the current name, ID number and account to PayAccountActivity; its result
				// comes back in onActivityResult under the PAYACCOUNT request code.
				Intent i = new Intent(context, PayAccountActivity.class);
				i.putExtra("name", info.name);
				i.putExtra("idNumber", info.idNumber);
				i.putExtra("payAccount", info.payAccount);
				startActivityForResult(i, PAYACCOUNT);
			}
		});

		Button btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Empty or non-numeric text throws here and is treated as 0, which falls into
					// the "enter an amount" branch below.
					cash = Float.parseFloat(edtMoney.getText().toString());
				} catch (Exception e) {
					cash = 0;
				}
				// Written as !(cash > 0) so that NaN is rejected too: Float.parseFloat("NaN")
				// gives NaN, NaN > 0 is false, so the toast shows. "-5" and "0" land here as well.
				// With a balance of 100, an input of 120 fails the next check and an input of 80
				// is posted.
				if (!(cash > 0)) {
					Toast.makeText(context, "请输入提现金额", Toast.LENGTH_SHORT).show();
				} else if (cash > gc.me.cash) {
					Toast.makeText(context, "提现金额不能超过余额", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jo = PostParams.payPayWithDraws(gc.userId, cash);
					ApiClent.payPayWithDraws(jo, WithdrawDepositActivity.this);
				}
			}
		});
	}

	private void showMoney() {
		tvMoney.setText(gc.me.cash + " 元");
	}

	private void showAccount() {
		PayUserInfo info = gc.me.payUserInfo;
		// A null info, a null account and an empty account all show the prompt text instead.
		if (info != null && info.payAccount != null && !info.payAccount.equals("")) {
			tvAccount.setText(info.payAccount);
		} else {
			tvAccount.setText("请设置提现账户");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The account line is redrawn whenever data is non-null, whatever the resultCode.
		super.onActivityResult(requestCode, resultCode, data);
		// PayAccountActivity 保存成功后已写入 gc.me.payUserInfo
		if (requestCode == PAYACCOUNT && data != null) {
			showAccount();
		}
	}

	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_PAY_GET_USERINFO)) {
			try {
				// The first array element holds the JSON object; a parse failure is only logged
				// and leaves the cached account as it was.
				final PayUserInfo info = GsonObject.fromJsonStr(data.getString(0), PayUserInfo.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gc.me.payUserInfo = info;
						showAccount();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals(ApiConfig.METHOD_PAY_PAY_WITHDRAWS)) {
			UpdateResModel res = new UpdateResModel();
			try {
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Forces the failure branch below when the reply can't be parsed.
				res.res = 1;
			}
			if (res.res == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the local balance changes; it is not fetched again from the server.
						gc.me.cash = gc.me.cash - cash;
						Toast.makeText(context, "提现申请已提交", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			} else {
				showToast("提现失败");
			}
		}
	}

	@Override
	public void onFailure(String method, String message) {
		// Same message for every method, including the user-info fetch, so a failed fetch just
		// leaves the old account text.
		showToast("连接服务器失败!");
	}

	@Override
	public void onError(String method, Exception e) {
		showToast("连接服务器失败!");
	}
}
