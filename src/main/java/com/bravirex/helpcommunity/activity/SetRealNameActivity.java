/*
 * Collects a name and an account for real-name verification and submits the account to the server
 * for the current user. onCommit sends the form only when a name was typed. The reply comes back
 * through the ClientCallback methods below. A result code of 0 opens the next verification step;
 * any other outcome shows a toast. The callbacks hop to the UI thread before touching views or
 * starting activities.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.AuthInfoModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import org.json.JSONArray;

public class SetRealNameActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	/**
	 * The activity itself, used for toasts and intents.
	 */
	Context context;
	EditText edtName;
	EditText edtAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_realname);

		context = this;

		edtName = (EditText) findViewById(R.id.realname_username_input);
		edtAccount = (EditText) findViewById(R.id.realname_account_input);

		Spinner sp = (Spinner) findViewById(R.id.realname_account_category);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}
	
	/**
	 * Only alipayAccount is filled; the server answer arrives in onSuccess, onFailure or onError.
	 */
	public void CommitData(){
		AuthInfoModel auth = new AuthInfoModel();
		auth.alipayAccount = edtAccount.getText().toString();
		ApiClent.userAuth(PostParams.userAuth(GlobalValue.getInstance().userId, auth), this);
	}
	
	/**
	 * Only the name is required; an empty account still passes.
	 */
	public boolean isDataReady(){
		
		String accountname = "";
		String accountnuber = "";
		
		// An empty field gets the "" literal, which the identity check below relies on.
		if (edtName.getText().length() == 0){
			accountname = "";
		}
		else {
			accountname = edtName.getText().toString();
		}
		
		if (edtAccount.getText().length() == 0){
			accountnuber = "";
		}
		else {
			accountnuber = edtAccount.getText().toString();
		}
		
		// The empty branch above assigns this very literal, so the reference comparison finds it.
		if (accountname == ""){
			Toast.makeText(context, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}

	public void onRealNameBack(View v) {
		this.finish();
	}

	public void onRealNameHelp(View v) {
		Intent intent = new Intent(context, RealNameHelpActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Sends the form when it is ready; the next step opens once the server accepts it.
	 */
	public void onCommit(View v){
		if (isDataReady()) {
			CommitData();
		}
	}

	/**
	 * Wraps the toast in runOnUiThread, so the network callbacks can call it.
	 */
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
		// Replies for other API methods are ignored.
		if (method.equals(ApiConfig.METHOD_USER_AUTH)) {
			UpdateResModel res = new UpdateResModel();
			try {
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse error, or an empty array making getString(0) throw, forces res to 1, so
				// the failure toast is shown.
				res.res = 1;
			}
			// 0 means the server accepted the data.
			if (res.res == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(context, RealNameState1Activity.class));
					}
				});
			} else {
				showToast("提交失败");
			}
		}
	}

	@Override
	public void onFailure(String method, String message) {
		// Failure and error both show the same message.
		showToast("连接服务器失败!");
	}

	@Override
	public void onError(String method, Exception e) {
		showToast("连接服务器失败!");
	}

}
