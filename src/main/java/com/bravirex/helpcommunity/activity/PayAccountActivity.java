/*
 * Lets the user enter or edit a name, ID number and pay account, then saves them to the server.
 * The fields are prefilled from the launching intent's extras. Both the OK button and navigation
 * button 2 run CommitSum, which builds the request from the global user id and sends it through
 * ApiClent. The reply comes back to this activity's ClientCallback methods. A zero result stores
 * the info on the global user, returns it to the caller and closes the screen.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PayUserInfo;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付账号管理
 */
public class PayAccountActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {
	private final int PAYACCOUNT = 0x00;
	private EditText edtName, edtIdNum, edtAccount;
	private Button btnOK;
	private GlobalValue gc;
	private UserModel me = new UserModel();
	private PayUserInfo payUserInfo = new PayUserInfo();
	private PayUserInfo um = new PayUserInfo();
	private Context context;
	private String name, idNum, account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The shared GlobalValue singleton supplies the current user (gc.me), which is updated on
		// success, and the userId sent with each save.
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_account);
		me = gc.me;
		context = this;

		// Input keys are "name", "idNumber" and "payAccount", while the result uses "name",
		// "idNum" and "account".
		name = getIntent().getStringExtra("name");
		idNum = getIntent().getStringExtra("idNumber");
		account = getIntent().getStringExtra("payAccount");
		init();
	}

	/**
	 * 初始化相关控件
	 */
	private void init() {
		btnOK = (Button) findViewById(R.id.btn_ok);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtIdNum = (EditText) findViewById(R.id.edt_id_number);
		edtAccount = (EditText) findViewById(R.id.edt_account);
		// Prefilling only happens when a non-empty name was passed; the other two fields are then
		// set from whatever extras came with it.
		if (name != null && !name.equals("")) {
			edtName.setText(name);
			edtIdNum.setText(idNum);
			edtAccount.setText(account);
		}
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Index 0 closes without saving, index 2 submits, and any other index is ignored.
				if (which == 0) {
					finish();
				} else if (which == 2) {
					CommitSum();
				}
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommitSum();

			}
		});
	}

	private void CommitSum() {
		// The trimmed-nothing field texts are kept in the activity fields so onSuccess can return
		// the same values. If any of the three is empty, for example idNum "", a toast is shown
		// and no request is sent.
		name = edtName.getText().toString();
		idNum = edtIdNum.getText().toString();
		account = edtAccount.getText().toString();
		if (name.equals("") || idNum.equals("") || account.equals("")) {
			Toast.makeText(context, "请先填写完整信息", Toast.LENGTH_LONG).show();
			return;
		} else {
			// The same payUserInfo instance is reused across submits and is later assigned
			// directly to gc.me.payUserInfo.
			this.payUserInfo.name = name;
			this.payUserInfo.idNumber = idNum;
			this.payUserInfo.payAccount = account;
		}
		JSONObject jo = PostParams.paySaveUserInfo(gc.userId, this.payUserInfo);
		ApiClent.paySaveUserInfo(jo, this);
	}

	@Override
	public void onSuccess(String method, JSONArray data) {

		// Replies for any other method name are ignored.
		if (method.equals(ApiConfig.METHOD_PAY_SAVE_USERINFO)) {
			UpdateResModel res = new UpdateResModel();
			try {
				// A parse exception is only printed, and res then keeps the freshly constructed
				// model that is checked below.
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A result code of 0 counts as success; any other value shows a failure toast and
			// leaves the screen open.
			if (res.res == 0) {
				gc.me.payUserInfo = this.payUserInfo;
				Intent i = new Intent();
				i.putExtra("name", name);
				i.putExtra("idNum", idNum);
				i.putExtra("account", account);
				setResult(0, i);
				finish();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
					}
				});
				
			}
		}

	}

	@Override
	public void onFailure(String method, String message) {
		// The method name and message are ignored; every failure shows the same generic toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "Failure", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onError(String method, Exception e) {
		// The exception itself is not shown; only a generic toast appears.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
			}
		});
	}

}
