/*
 * Shows the first real-name verification screen: the back handler closes it, and the approve
 * handler opens RealNameState2Activity on top, leaving this screen in the back stack.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class RealNameState1Activity extends NoTitleBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_state1);
				
	}
	
	public void onState1Back(View v)
	{		
		this.finish();
	}	
	
	public void onApprove(View v)
	{		
		Intent intent = new Intent( RealNameState1Activity.this, RealNameState2Activity.class);
		startActivity(intent);
	}
	
}
