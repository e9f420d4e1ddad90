/*
 * Appeal screen: navigation button 0 closes it, and tapping the phone row starts an ACTION_CALL
 * intent to a fixed number.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NavigationBar;

public class AppealActivity extends BaseActivity{

	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the gc field inherited from BaseActivity; BaseActivity.onCreate assigns the same
		// singleton again.
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal);
		context = this;
		
		//返回按钮
		NavigationBar nav = (NavigationBar)findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		});
		
		RelativeLayout rlTel = (RelativeLayout) findViewById(R.id.rl_tel);
		rlTel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String number = "02000000000";
				// ACTION_CALL places the call directly, without opening the dialer first, and
				// Android requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ number));
				startActivity(intent);
			}
		});
	}

}
