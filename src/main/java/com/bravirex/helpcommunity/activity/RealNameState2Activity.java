/*
 * Shows the second real-name verification screen; its back handler only finishes it, returning to
 * whatever activity started it.
 */
package com.bravirex.helpcommunity.activity;

import android.os.Bundle;
import android.view.View;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class RealNameState2Activity extends NoTitleBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_state2);	
	
	}

	public void onState2Back(View v)
	{		
		this.finish();		
	}	
	
}
