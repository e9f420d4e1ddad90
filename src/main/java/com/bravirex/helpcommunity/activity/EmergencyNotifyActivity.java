/*
 * Shows the system notification layout as a plain screen, with no logic beyond setting it.
 */
package com.bravirex.helpcommunity.activity;

import android.os.Bundle;

import com.bravirex.helpcommunity.R;

public class EmergencyNotifyActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_notify);
	}
}
