/*
 * Signs a user in by phone number and password, then logs into the XMPP chat server and opens the
 * main screen. The confirm button sends the MD5 of the password to the login API, with this
 * activity as the callback. A zero result in onSuccess triggers a user-info request, and its
 * answer is stored in GlobalValue and persisted before doAfterUserLogin logs into XMPP on a worker
 * thread. The back and register buttons pass the caller class and category extras onward, and the
 * password-reset screen returns credentials through onActivityResult.
 */
package com.bravirex.helpcommunity.loginregister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.api.XmppClient;
import com.bravirex.helpcommunity.im.activity.ActivitySupport;
import com.bravirex.helpcommunity.im.model.LoginConfig;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.util.Md5;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends ActivitySupport implements ApiClent.ClientCallback {

	private Button backBtn;
	private Button confirmedBtn;
	private Button forgetpwdBtn;
	private Button quickregBtn;
	private TextView titleText;
	private GlobalValue gc;
	private XmppClient xc;
	private ProgressDialog progressDialog = null;

	private EditText userTel;
	private EditText userPwd;

	private HashMap<String, Object> phoneMap;

	private String LOG_TAG = "RegisterLogin";

	/**
	 * Class to return to on back, taken from the launching intent's "activity" extra and also
	 * handed to registration.
	 */
	private Class<?> contextActivity;

	/**
	 * Replaced in onCreate by the "category" extra, so it may be null; the back handlers check for
	 * that.
	 */
	private SkillCategoryModel category = new SkillCategoryModel();

	public static final int REQUEST_REGISTER = 0;
	public static final int REQUEST_MODIFY_PWD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		xc = XmppClient.getInstance();
		gc = GlobalValue.getInstance();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		progressDialog = new ProgressDialog(this);

		contextActivity = (Class<?>) getIntent().getSerializableExtra(
				"activity");
		category = (SkillCategoryModel) getIntent().getSerializableExtra(
				"category");

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				Intent i = new Intent(LoginActivity.this, contextActivity);
				// A category with non-empty text marks the caller as not the main screen. The
				// category extra is sent in both branches.
				if (category != null && category.text != null
						&& !category.text.equals("")) {
					i.putExtra("category", category);
					i.putExtra("isFromMain", false);
				} else {
					i.putExtra("isFromMain", true);
					i.putExtra("category", category);
				}
				startActivity(i);
			}
		});

		userTel = (EditText) findViewById(R.id.user_tel);
		userPwd = (EditText) findViewById(R.id.user_pwd);

		forgetpwdBtn = (Button) findViewById(R.id.forgetpwd_btn);
		quickregBtn = (Button) findViewById(R.id.quickreg_btn);
		quickregBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
				i.putExtra("activity", contextActivity);
				i.putExtra("category", category);
				startActivity(i);
			}
		});
		
		forgetpwdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent to = new Intent(LoginActivity.this, ModifyPwdActivity.class);
				startActivityForResult(to, Constant.USER_REQUEST_MODIFY_PWD);
			}
		});

		confirmedBtn = (Button) findViewById(R.id.confirmed_btn);
		confirmedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String tel = userTel.getText() + "";
				String pwd = userPwd.getText() + "";
				if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(pwd)) {
					
					String md5Pwd = "";
					// If hashing throws, md5Pwd stays empty and the login request is still sent.
					try {
						md5Pwd = Md5.EncoderByMd5(pwd);
					} catch (Exception e) {
						
					}
					JSONObject jo = PostParams.userLoginPosts(
							ApiConfig.LOGIN_TYPE_LOCAL, tel, md5Pwd);
					// The result arrives in onSuccess, onFailure or onError below, and each of
					// these dismisses the dialog.
					ApiClent.userLogin(jo, LoginActivity.this);
					progressDialog.show();
				} else {
					Toast.makeText(LoginActivity.this, "请填写手机号码和密码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void doAfterUserLogin() {

		Thread t = new Thread() {

			@Override
			public void run() {

				String s = "";
				// Only the part before the first @ is used as the XMPP user name; a uid without @
				// leaves it empty.
				if (gc.me.xmpp_uid.contains("@"))
					s = gc.me.xmpp_uid.split("@")[0];

				final String xmppJid = s;

				// The login call runs on this worker thread. If it returns false, nothing further
				// happens and no message is shown.
				boolean res = xc.login(xmppJid, gc.me.xmpp_pwd);
				if (res) {

					// Saving the config, starting the service and navigating touch the UI, so they
					// run on the main thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							LoginConfig config = xc.getLoginConfig();
							config.setPassword(gc.me.xmpp_pwd);
							config.setUsername(xmppJid);
							config.setRemember(true);// 设置保存密码
							config.setAutoLogin(true);// 自动登录
							config.setNovisible(false);// 隐身登录
							saveLoginConfig(config);

							startService();

							Toast.makeText(LoginActivity.this, "登录成功!",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(LoginActivity.this,
									MainActivity.class));
							finish();
						}
					});
				}
			}
		};
		t.start();
	}

	private void showDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.show();
			}
		});
	}

	private void hideDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		Intent i = new Intent(LoginActivity.this, contextActivity);
		if (category != null && category.text != null
				&& !category.text.equals("")) {
			i.putExtra("category", category);
			i.putExtra("isFromMain", false);
		} else {
			i.putExtra("isFromMain", true);
			i.putExtra("category", category);
		}
		startActivity(i);
	}

	private void showTextToast(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is compared with the reset constant. The returned
		// "tel" and "pwd" extras then refill the form.
		if (resultCode == Constant.USER_REQUEST_MODIFY_PWD) {
			 String pwdStr = data.getStringExtra("pwd");
			 String userStr = data.getStringExtra("tel");
			 userTel.setText(userStr);
			 userPwd.setText(pwdStr);
		}
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_USER_LOGIN)) {
			UpdateResModel res = new UpdateResModel();
			try {
				res = GsonObject.fromJsonStr(
						data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				hideDialog();
				return;
			}
			// Zero means accepted. The returned user id is used to fetch the full profile, which
			// comes back as a second onSuccess call.
			if (res.res == 0) {
				JSONObject jo = PostParams.getUserInfoPosts(res.extras.id);
				ApiClent.getUserInfo(jo, this);
			} else {
				showTextToast("登录失败，请确认账号或者密码是否正确");
			}
		} else if (method.equals(ApiConfig.METHOD_GET_USER_INFO)) {
			try {
				UserModel u = GsonObject.fromJsonStr(
						data.getString(0), UserModel.class);
				// The profile is stored globally and saved before the XMPP login, because
				// doAfterUserLogin reads xmpp_uid and xmpp_pwd from it.
				gc.me = u;
				gc.userId = u.id;

				gc.saveToLocal(this);
				doAfterUserLogin();

			} catch (Exception e) {
				e.printStackTrace();
				hideDialog();
				return;
			}
		}
		// This runs after either branch, so the dialog closes even while the user-info request is
		// still pending.
		hideDialog();
	}

	@Override
	public void onFailure(String method, String message) {
		hideDialog();
		showTextToast("连接服务器失败!");
	}

	@Override
	public void onError(String method, Exception e) {
		hideDialog();
		showTextToast("连接服务器失败!");
	}
}
