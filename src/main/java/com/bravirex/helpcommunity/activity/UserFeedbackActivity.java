/*
 * Collects feedback text and posts it with the current user id. The reply leads either to a
 * thank-you toast that closes the screen or to a failure toast, and transport failures show a
 * connection error.
 */
package com.bravirex.helpcommunity.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class UserFeedbackActivity extends NoTitleBarActivity implements ApiClent.ClientCallback {

	private EditText etFeedback;
	private GlobalValue gc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);

		etFeedback = (EditText) findViewById(R.id.et_user_feedback);
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 leaves without sending; button 2 submits.
				if (which == 0) {
					finish();
				} else if (which == 2) {
					String text = etFeedback.getText().toString().trim();
					// Text made only of whitespace is trimmed to empty and rejected before any
					// request is made.
					if (text.equals("")) {
						Toast.makeText(UserFeedbackActivity.this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
					} else {
						JSONObject jo = PostParams.sendFeedBackPosts(gc.userId, text);
						ApiClent.sendFeedBack(jo, UserFeedbackActivity.this);
					}
				}
			}
		});
	}

	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UserFeedbackActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSuccess(String method, JSONArray data) {
		if (method.equals(ApiConfig.METHOD_SEND_FEEDBACK)) {
			UpdateResModel res = new UpdateResModel();
			try {
				res = GsonObject.fromJsonStr(data.getString(0), UpdateResModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				// A reply that cannot be parsed is forced to a non-zero res, so it takes the
				// failure branch.
				res.res = 1;
			}
			if (res.res == 0) {
				// The toast and finish are posted to the UI thread because the callback may run
				// elsewhere.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(UserFeedbackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			} else {
				showToast("提交失败");
			}
		}
	}

	@Override
	public void onFailure(String method, String message) {
		// Both failure callbacks show the same connection message.
		showToast("连接服务器失败!");
	}

	@Override
	public void onError(String method, Exception e) {
		showToast("连接服务器失败!");
	}
}
