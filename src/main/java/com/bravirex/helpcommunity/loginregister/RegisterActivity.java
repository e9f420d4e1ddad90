/*
 * Drives phone-number sign-up as a chain of callbacks. Tapping get-code first asks the API whether
 * the number exists, and only a non-zero res leads to sendVerificationCode with its 60-second
 * countdown. SMS SDK events are relayed to the main-thread handler, which opens PwdConfirmActivity
 * once the code is verified. That activity's result creates an XMPP account with a random id and
 * password. onSuccess then chains server register, login and user-info calls by method name, and
 * finally doAfterUserLogin logs into XMPP, saves the config, starts services and opens
 * MainActivity.
 */
package com.bravirex.helpcommunity.loginregister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.WebviewActivity;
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
import com.bravirex.helpcommunity.view.NavigationBar;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快速注册：手机号未注册 → 短信验证 → 设置密码 → 注册聊天账号 → 注册 → 登录
 */
public class RegisterActivity extends ActivitySupport implements ApiClent.ClientCallback {

	// 分到的appkey
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";

	private EditText userTel, userVerify;
	private Button getverifyBtn, confirmedBtn;
	private CheckBox checkAgree;
	/**
	 * Shared global state; the fetched profile and user id are stored here and later read for the
	 * XMPP login.
	 */
	private GlobalValue gc;
	private XmppClient xc;
	private ProgressDialog progressDialog = null;

	/**
	 * contextActivity and category come from the launching intent and are only handed back to
	 * LoginActivity by back(); either is null if the launcher did not supply it.
	 */
	private Class<?> contextActivity;
	private SkillCategoryModel category = new SkillCategoryModel();

	/**
	 * Captured only when get-code is tapped. Verification, register and login all reuse this value
	 * rather than the field's current text, so editing the number afterwards has no effect.
	 */
	private String telStr = "";
	private String md5Pwd = "";
	private int colorBlue, colorGrey;

	// 短信验证码60秒发送时间，isSendSMS 是否可点击的状态
	private Handler handlerSendSMS = new Handler();
	private boolean isSendSMS = true;
	/**
	 * Counts down by one each second from 60 and is reset to 60 when it reaches 0, so the next
	 * request starts a full countdown.
	 */
	private int sendTime = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		xc = XmppClient.getInstance();
		gc = GlobalValue.getInstance();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		progressDialog = new ProgressDialog(this);

		contextActivity = (Class<?>) getIntent().getSerializableExtra("activity");
		category = (SkillCategoryModel) getIntent().getSerializableExtra("category");

		// 初始化短信SDK
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Packs event, result and payload into arg1, arg2 and obj and posts them to handler, so
		// toasts and activity starts happen on the thread that owns handler.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		// Undone in onDestroy by unregisterAllEventHandler.
		SMSSDK.registerEventHandler(eh);

		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					back();
				}
			}
		});

		userTel = (EditText) findViewById(R.id.user_tel);
		userVerify = (EditText) findViewById(R.id.user_verify);
		checkAgree = (CheckBox) findViewById(R.id.check_img);
		colorBlue = getResources().getColor(R.color.HC_Click_Blue);
		colorGrey = getResources().getColor(R.color.HC_Hint);

		// 获取验证码：先确认手机号未注册
		getverifyBtn = (Button) findViewById(R.id.getverify_btn);
		getverifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the countdown runs, isSendSMS is false and taps are ignored.
				if (isSendSMS) {
					telStr = userTel.getText().toString();
					if (!TextUtils.isEmpty(telStr)) {
						// No SMS is sent here; the METHOD_USER_IS_EXIST branch of onSuccess
						// decides whether sendVerificationCode runs.
						JSONObject jo = PostParams.userIsExistPosts(telStr);
						ApiClent.userIsExist(jo, RegisterActivity.this);
					} else {
						Toast.makeText(RegisterActivity.this, "请填写手机号码", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// 软件使用协议
		TextView protocolText = (TextView) findViewById(R.id.protocol_text);
		protocolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterActivity.this, WebviewActivity.class);
				i.putExtra("url", getString(R.string.url_softwateagreement));
				startActivity(i);
			}
		});

		// 提交验证码，通过后设置密码
		confirmedBtn = (Button) findViewById(R.id.confirmed_btn);
		confirmedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String verifyStr = "" + userVerify.getText();
				// Checks run in order: the agreement is ticked, a number was captured by get-code,
				// and the code is non-empty. Only then is the code submitted, and the outcome
				// comes back through handler.
				if (!checkAgree.isChecked()) {
					Toast.makeText(RegisterActivity.this, "请先同意软件使用协议", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(telStr)) {
					Toast.makeText(RegisterActivity.this, "请先获取验证码", Toast.LENGTH_LONG).show();
				} else if (!TextUtils.isEmpty(verifyStr)) {
					SMSSDK.submitVerificationCode("86", telStr, verifyStr);
				} else {
					Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 手机号未注册，发送验证码并开始60秒倒计时
	 */
	private void sendVerificationCode() {
		isSendSMS = false;
		getverifyBtn.setTextColor(colorGrey);
		getverifyBtn.setText("获取验证码(" + sendTime + " s)");
		// Trace: the label shows 60 s. After 1 s it shows 59 and sendTime becomes 59, and so on,
		// until a tick finds sendTime 0 about 61 s after the tap. That tick re-enables the button
		// and resets sendTime instead of rescheduling.
		handlerSendSMS.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (sendTime == 0) {
					isSendSMS = true;
					getverifyBtn.setTextColor(colorBlue);
					getverifyBtn.setText("获取验证码");
					sendTime = 60;
				} else {
					getverifyBtn.setText("获取验证码(" + (sendTime - 1) + " s)");
					sendTime = sendTime - 1;
					handlerSendSMS.postDelayed(this, 1000);
				}
			}
		}, 1000);
		// The code request is fired right after the timer is armed; its result arrives later
		// through handler as event 2.
		SMSSDK.getVerificationCode("86", telStr);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			// -1 表示请求完成
			if (result == -1) {
				if (event == 3) {// 提交验证码成功,验证通过
					Intent to = new Intent(RegisterActivity.this, PwdConfirmActivity.class);
					to.putExtra("request", Constant.USER_REQUEST_REGISTER);
					// The request code and the expected result code are both
					// Constant.USER_REQUEST_REGISTER; onActivityResult checks only the result
					// code.
					startActivityForResult(to, Constant.USER_REQUEST_REGISTER);
				} else if (event == 2) {// 验证码已发送
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) msg.obj).printStackTrace();
				// Any result other than -1 is reported as a wrong code whatever the event, and
				// msg.obj is treated as a Throwable in that case.
				Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code equal to USER_REQUEST_REGISTER that comes with data continues;
		// otherwise the screen stays as it is.
		if (resultCode == Constant.USER_REQUEST_REGISTER && data != null) {
			try {
				// The chosen password is hashed with Md5, and only the hash is kept in md5Pwd for
				// the register and login calls.
				md5Pwd = Md5.EncoderByMd5(data.getStringExtra("pwd"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog stays up across the register, login and user-info calls and is closed by
			// hideDialog in onSuccess, onFailure or onError.
			progressDialog.show();
			registXmppAndUser();
		}
	}

	/**
	 * 聊天账号用uuid注册（网络操作，放到子线程），成功后向服务器注册用户
	 */
	private void registXmppAndUser() {
		new Thread() {
			@Override
			public void run() {
				// A random UUID with its dashes removed gives 32 hex characters, used as the XMPP
				// user name.
				final String uuid = UUID.randomUUID().toString().replace("-", "");
				// A second UUID gives the XMPP password, cut to the first 16 of its 32 hex
				// characters.
				final String xmppPwd = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				// The account is registered on this background thread. On success, the full jid
				// uuid@XMPP_SERVER_NAME and the XMPP password are sent with the phone number and
				// hash.
				if (xc.regist(uuid, xmppPwd)) {
					JSONObject jo = PostParams.userRegisterPosts(ApiConfig.LOGIN_TYPE_LOCAL, telStr, md5Pwd,
							uuid + "@" + XmppClient.XMPP_SERVER_NAME, xmppPwd);
					ApiClent.userRegister(jo, RegisterActivity.this);
				} else {
					// Both helpers post to the UI thread, which is why they can be called from
					// this worker thread.
					hideDialog();
					showTextToast("注册失败，请稍后再试");
				}
			}
		}.start();
	}

	/**
	 * 登录成功后登录聊天服务器，与LoginActivity相同
	 */
	private void doAfterUserLogin() {
		Thread t = new Thread() {
			@Override
			public void run() {
				String s = "";
				// Keeps the part before "@" of the stored jid, for example "abc@host" gives "abc".
				if (gc.me.xmpp_uid.contains("@"))
					s = gc.me.xmpp_uid.split("@")[0];

				final String xmppJid = s;

				// A blocking login, hence the thread; on failure nothing is shown and the activity
				// stays open.
				boolean res = xc.login(xmppJid, gc.me.xmpp_pwd);
				if (res) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The config is filled and saved on the UI thread after login
							// succeeds; ReConnectService later reads its credentials through
							// xc.getLoginConfig.
							LoginConfig config = xc.getLoginConfig();
							config.setPassword(gc.me.xmpp_pwd);
							config.setUsername(xmppJid);
							config.setRemember(true);// 设置保存密码
							config.setAutoLogin(true);// 自动登录
							config.setNovisible(false);// 隐身登录
							saveLoginConfig(config);

							// This no-argument startService() is not Context.startService(Intent);
							// it comes from ActivitySupport or one of its superclasses.
							startService();

							Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(RegisterActivity.this, MainActivity.class));
							finish();
						}
					});
				}
			}
		};
		t.start();
	}

	/**
	 * 返回登录页面，带回原来的参数
	 */
	private void back() {
		// Used by the navigation bar's first button and by the system back key; it starts a new
		// LoginActivity carrying the original extras.
		finish();
		Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
		i.putExtra("activity", contextActivity);
		i.putExtra("category", category);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁回调监听接口
		SMSSDK.unregisterAllEventHandler();
	}

	private void hideDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});
	}

	private void showTextToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RegisterActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reads the first element of data as an UpdateResModel. If parsing throws, res is forced to 1,
	 * so a malformed reply takes each caller's non-zero branch; for METHOD_USER_IS_EXIST that
	 * branch sends the SMS.
	 */
	private UpdateResModel parseRes(JSONArray data) {
		UpdateResModel res = new UpdateResModel();
		try {
			res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
		} catch (Exception e) {
			e.printStackTrace();
			res.res = 1;
		}
		return res;
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		// Dispatches by method name; each branch that starts the next request returns early so the
		// progress dialog stays visible.
		if (method.equals(ApiConfig.METHOD_USER_IS_EXIST)) {
			// res==0 表示该手机号已经注册
			final UpdateResModel res = parseRes(data);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (res.res == 0) {
						Toast.makeText(RegisterActivity.this, "该手机号已注册，请直接登录", Toast.LENGTH_LONG).show();
					} else {
						sendVerificationCode();
					}
				}
			});
			return;
		} else if (method.equals(ApiConfig.METHOD_USER_REGISTER)) {
			// res 0 means the account was created; login then uses the same number and hash.
			if (parseRes(data).res == 0) {
				JSONObject jo = PostParams.userLoginPosts(ApiConfig.LOGIN_TYPE_LOCAL, telStr, md5Pwd);
				ApiClent.userLogin(jo, this);
				return;
			}
			showTextToast("注册失败，该手机号可能已注册");
		} else if (method.equals(ApiConfig.METHOD_USER_LOGIN)) {
			UpdateResModel res = parseRes(data);
			if (res.res == 0) {
				// res.extras.id from the login reply is the user id used to fetch the full
				// profile.
				JSONObject jo = PostParams.getUserInfoPosts(res.extras.id);
				ApiClent.getUserInfo(jo, this);
				return;
			}
			showTextToast("登录失败，请确认账号或者密码是否正确");
		} else if (method.equals(ApiConfig.METHOD_GET_USER_INFO)) {
			try {
				UserModel u = GsonObject.fromJsonStr(data.getString(0), UserModel.class);
				// The profile is stored in gc and saved locally before the XMPP login, which reads
				// gc.me.xmpp_uid and gc.me.xmpp_pwd.
				gc.me = u;
				gc.userId = u.id;

				gc.saveToLocal(this);
				doAfterUserLogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached after a failed register or login, after user info, and for any other method;
		// after user info the dialog closes while doAfterUserLogin is still logging in.
		hideDialog();
	}

	@Override
	public void onFailure(String method, String message) {
		// A failure at any step ends the flow with the same message.
		hideDialog();
		showTextToast("连接服务器失败!");
	}

	@Override
	public void onError(String method, Exception e) {
		hideDialog();
		showTextToast("连接服务器失败!");
	}
}
