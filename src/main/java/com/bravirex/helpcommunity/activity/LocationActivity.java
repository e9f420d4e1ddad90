/*
 * Lets the user edit an address and sends it back to the caller. The text passed in the "content"
 * extra fills the field at start. Confirm returns the edited text as the "back" extra with result
 * code 1002, and back closes the screen without setting a result.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class LocationActivity extends NoTitleBarActivity {
	
	private EditText address;
	
	private final static int SERVER_ADDRESS = 1002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		init();
	}

	private void init() {
		address = (EditText)findViewById(R.id.address);
		
		Intent intent = getIntent();
		if (intent != null) {
			String strAddress = intent.getStringExtra("content");
			if (strAddress != null && strAddress.length() > 0) {
				address.setText(strAddress);
			
				NavigationBar nav = (NavigationBar) findViewById(R.id.title);
				// This listener is attached only when a non-empty address was passed in; button 0
				// closes the screen.
				nav.setListener(new NavigationBar.NavigationBarListener() {
					@Override
					public void OnNavigationButtonClick(int which) {
						if (which == 0)
							finish();
					}
				});
			}
		}
	}
	
	public void back(View v) {
		finish();
	}
	
	public void confirm(View v) {
		String strAddress = address.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("back", strAddress);
		// The result code is SERVER_ADDRESS rather than RESULT_OK, so the caller has to match on
		// 1002.
		setResult(SERVER_ADDRESS, intent);
		finish();
	}
}
