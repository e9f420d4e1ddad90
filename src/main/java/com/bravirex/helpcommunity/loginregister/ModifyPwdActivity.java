/*
 * Lets a user reset a password by proving ownership of a phone number with an SMS code, then
 * sending the new password to the server. A tap on the get-code button starts a 60-second
 * countdown and requests a code, and a tap on confirm submits the typed code. The SDK callback
 * forwards each result to handler, which opens PwdConfirmActivity with request 2000 once the code
 * is verified. That activity's result carries the new password into modifyUserPwd, and the server
 * reply reaches onSuccess, which returns phone and password to the caller and closes.
 */
package com.bravirex.helpcommunity.loginregister;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.api.XmppClient;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.util.Md5;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证手机号码，修改密码
 */
public class ModifyPwdActivity extends NoTitleBarActivity implements
		ApiClent.ClientCallback {

	// 分到的appkey
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";

	private String LOG_TAG = "RegisterLogin";

	private TextView titleText;

	private TextView registerAccount, forgetPwd;

	private Button loginBtn, getverifyBtn, confirmedBtn;

	private EditText account, pwd, userTel, userVerify;

	private Dialog pd;
	private Runnable rr;

	private GlobalValue gc;
	private XmppClient xc;

	private String pwdNew = "";

	private String telStr = "";

	private int colorBlue, colorGrey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		xc = XmppClient.getInstance();
		gc = GlobalValue.getInstance();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modifypwd);

		// 初始化短信SDK
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Packs event, result and data into a Message so handler, created on the main thread with
		// the activity, runs the toasts and activity start in handleMessage there.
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

		// 注册一个事件回调，用于处理SMSSDK接口请求的结果
		SMSSDK.registerEventHandler(eh);

		NavigationBar nav = (NavigationBar) super.findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		});

		// 获取控件
		userTel = (EditText) findViewById(R.id.user_tel);
		userVerify = (EditText) findViewById(R.id.user_verify);
		getverifyBtn = (Button) findViewById(R.id.getverify_btn);
		
		colorBlue = getResources().getColor(R.color.HC_Click_Blue);
		colorGrey = getResources().getColor(R.color.HC_Hint);
		// 获取验证码并判断手机号码
		getverifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isSendSMS stays false during the countdown, so taps are ignored until the
				// runnable resets it, and no second code can be requested inside the 60 seconds.
				if (isSendSMS) {
					telStr = userTel.getText().toString();
					if (!TextUtils.isEmpty(telStr)) {
						// 请求验证码，其中country表示国家代码，如“86”；phone表示手机号码
						isSendSMS = false;
						// 修改发送的颜色状态
						getverifyBtn.setTextColor(colorGrey);
						getverifyBtn.setText("获取验证码(" + sendTime + " s)");

						// The runnable re-posts itself every second and lowers sendTime by one;
						// starting at 60 the label reads 59 after one second and 0 after 60, and
						// on the next tick, with sendTime at 0, it restores colour, label and 60
						// for the next request.
						handlerSendSMS.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (sendTime == 0) {
									isSendSMS = true;
									getverifyBtn.setTextColor(colorBlue);
									getverifyBtn.setText("获取验证码");
									sendTime = 60;
								} else {
									getverifyBtn.setText("获取验证码("
											+ (sendTime - 1) + " s)");
									sendTime = sendTime - 1;
									handlerSendSMS.postDelayed(this, 1000);
								}
							}
						}, 1000);
						// The country code is fixed to "86"; the outcome comes back through the
						// registered event handler, as event 2 on success.
						SMSSDK.getVerificationCode("86", telStr);
					} else {
						Toast.makeText(ModifyPwdActivity.this, "请填写手机号码",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// 点击确认按钮，进入设置新密码的页面
		confirmedBtn = (Button) findViewById(R.id.confirmed_btn);
		confirmedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Concatenating with "" turns the Editable into a String; this phone is read again
				// at tap time, so it can differ from telStr if the field was edited after the code
				// was requested.
				String phoneStr = "" + userTel.getText();
				String verifyStr = "" + userVerify.getText();

				if (!TextUtils.isEmpty(verifyStr)) {
					SMSSDK.submitVerificationCode("86", phoneStr, verifyStr);
				} else {
					Toast.makeText(ModifyPwdActivity.this, "验证码不能为空",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	// 短信验证码60秒发送时间，isSendSMS 是否可点击的状态
	private Handler handlerSendSMS = new Handler();
	private boolean isSendSMS = true;
	private int sendTime = 60;

	// 发送短信需要信息
	private HashMap<String, Object> phoneMap;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// -1 表示请求完成
			if (result == -1) {
				if (event == 3) {// 提交验证码成功,验证通过
					Toast.makeText(getApplicationContext(), "提交验证码成功",
							Toast.LENGTH_SHORT).show();
					// 进入设置新密码的页面
					Intent to = new Intent(ModifyPwdActivity.this, PwdConfirmActivity.class);
					// The same 2000 goes in as the extra and as the request code;
					// PwdConfirmActivity echoes the extra back as its result code, which
					// onActivityResult matches.
					to.putExtra("request", 2000);
					startActivityForResult(to, 2000);
				} else {
					if (event == 2) {// 验证码已发送
						Toast.makeText(getApplicationContext(), "验证码已经发送",
								Toast.LENGTH_SHORT).show();
					} else {
						if (event == 1) {// 返回支持发送验证码的国家列表
							Toast.makeText(getApplicationContext(),
									"获取国家列表成功", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(ModifyPwdActivity.this, "验证码错误", Toast.LENGTH_SHORT)
						.show();

			}
		};
	};

	/**
	 * 修改用户密码
	 */
	private void modifyUserPwd(String user, String pwdNew) {

		// If hashing throws, md5Pwd stays "" and the request is still sent with that value.
		String md5Pwd = "";
		try {
			md5Pwd = Md5.EncoderByMd5(pwdNew);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string fills the argument between the user and the hash; the reply comes back
		// through the ClientCallback methods below.
		JSONObject jo = PostParams.userModifyPwdPosts(user, "", md5Pwd);
		ApiClent.userModifyPwd(jo, ModifyPwdActivity.this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks resultCode rather than requestCode because PwdConfirmActivity returns its
		// "request" extra as the result code; a back press there yields RESULT_CANCELED, so
		// nothing is sent.
		if (resultCode == 2000) {
			// 获取返回的新密码，然后调用修改密码接口
			String pwd = data.getStringExtra("pwd");
			String user = "" + userTel.getText();
			// Kept so onSuccess can hand the plain new password back to the caller.
			pwdNew = pwd;
			modifyUserPwd(user, pwd);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁回调监听接口
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Failures and errors from the API client are ignored, so the screen stays open with no
	 * message.
	 */
	@Override
	public void onFailure(String method, String message) {

	}

	@Override
	public void onError(String method, Exception e) {

	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		// 更新完密码，跳转到登录页面
		if (method.equals(ApiConfig.METHOD_USER_MODIFY_PWD)) {
			UpdateResModel res = new UpdateResModel();
			try {
				// Only the first element of the reply array is parsed; on a parse error the method
				// returns and the activity stays open.
				res = GsonObject.fromJsonStr(
						data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A res of 0 counts as success; any other value leaves the user on this screen.
			if (res.res == 0) {
				// 跳转到登陆的页面
				Intent to = new Intent();
				to.putExtra("tel", userTel.getText().toString());
				to.putExtra("pwd", pwdNew);
				// The caller receives result code Constant.USER_REQUEST_MODIFY_PWD with the phone
				// as "tel" and the unhashed password as "pwd".
				setResult(Constant.USER_REQUEST_MODIFY_PWD, to);
				finish();
			}

		}

	}

}
