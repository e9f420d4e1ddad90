/*
 * Collects a new password typed twice and returns it to the opening activity without contacting
 * any server. onCreate reads the caller's "request" extra and reuses it as the result code, so the
 * caller recognises the reply by result code. A tap on confirm checks that both fields are filled
 * and equal before doConfirmeEvent returns "pwd" and finishes.
 */
package com.bravirex.helpcommunity.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

/**
 * 用户进行密码设置的Activity 一次请求，设置用户的新密码，返回给打开的Activity
 */
public class PwdConfirmActivity extends NoTitleBarActivity {

	/**
	 * Replaced in onCreate; with no "request" extra it becomes 0, the same value as
	 * RESULT_CANCELED.
	 */
	private int requestCode = -1;

	private EditText userPwd, userPwdRepeate;

	private Button confirmedBtn;

	private String pwdNew = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pwd_confirm);
		// 打开时，获取请求码，作为返回的结果码
		Intent from = getIntent();
		requestCode = from.getIntExtra("request", 0);

		// 初始化
		userPwd = (EditText) findViewById(R.id.user_pwd);
		userPwdRepeate = (EditText) findViewById(R.id.user_pwd_repeate);
		NavigationBar nav = (NavigationBar) super.findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					// Leaving through the navigation bar sets no result, so the caller sees
					// RESULT_CANCELED and gets no password.
					finish();
				}
			}
		});

		confirmedBtn = (Button) findViewById(R.id.confirmed_btn);
		confirmedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userPwdStr = userPwd.getText() + "";
				String userPwdRepeateStr = userPwdRepeate.getText() + "";
				if (!TextUtils.isEmpty(userPwdStr)
						&& !TextUtils.isEmpty(userPwdRepeateStr)) {
					// The comparison is exact, case and spaces included; no length or strength
					// rule is applied.
					if (userPwdStr.equals(userPwdRepeateStr)) {
						pwdNew = userPwdStr;
						doConfirmeEvent();
					} else {
						Toast.makeText(PwdConfirmActivity.this, "两次输入密码不一致",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(PwdConfirmActivity.this, "请填写密码",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 点击修改密码的事件时候
	 */
	private void doConfirmeEvent() {
		// 返回，并携带新密码
		Intent to = new Intent();
		to.putExtra("pwd", pwdNew);
		setResult(requestCode, to);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
