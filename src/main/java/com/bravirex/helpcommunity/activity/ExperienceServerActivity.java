/*
 * Invites the user to become a service provider and reports the choice to the caller. The button
 * and the back key both set the result code Constant.OPEN_SERVER, with a boolean "isOpenServer"
 * extra: true from the button, false from the back key. Both paths finish right after setting the
 * result, so the caller reads it in its onActivityResult.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class ExperienceServerActivity extends NoTitleBarActivity {

	Button btnExperience;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_server);

		TextView tvDescribe = (TextView) findViewById(R.id.tv_experience_server);
		tvDescribe.setText("三百六十行，行行出状元。\n让英雄有用武之地，你的才能是什么，快去展示一下吧！");

		btnExperience = (Button) findViewById(R.id.btn_experience_server);
		btnExperience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//模式设为服务者
				MainActivity m=new MainActivity();
				m.identity="server";
				Intent intent = new Intent();
				intent.putExtra("isOpenServer", true);
				setResult(Constant.OPEN_SERVER, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the screen never closes without setting a result; the
		// caller tells accept from back only by the extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isOpenServer", false);
			setResult(Constant.OPEN_SERVER, intent);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
