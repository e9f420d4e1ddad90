/*
 * Shows the activity_serverconfirmed layout and adds no behaviour beyond what BaseActivity
 * provides.
 */
package com.bravirex.helpcommunity.activity;

import android.os.Bundle;

import com.bravirex.helpcommunity.R;

public class ServerConfirmedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serverconfirmed);
	}
}
