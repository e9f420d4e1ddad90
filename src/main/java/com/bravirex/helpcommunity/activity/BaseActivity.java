/*
 * Base for screens that share global state and fragment swapping. onCreate takes the GlobalValue
 * singleton and the fragment manager, and onDestroy writes the global state out through
 * saveToLocal. changeFrament places fragments in R.id.fragmentRoot, and stopService halts the five
 * background services.
 */
package com.bravirex.helpcommunity.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.MessageUpdateService;
import com.bravirex.helpcommunity.im.service.IMChatService;
import com.bravirex.helpcommunity.im.service.IMContactService;
import com.bravirex.helpcommunity.im.service.IMSystemMsgService;
import com.bravirex.helpcommunity.im.service.ReConnectService;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class BaseActivity extends NoTitleBarActivity{

	protected GlobalValue gc;
	protected String LOG_TAG = "helpcommunity";
	protected FragmentManager fgManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gc = GlobalValue.getInstance();
		super.onCreate(savedInstanceState);
		fgManager = this.getFragmentManager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs for every subclass when it is destroyed, so the global state is saved whenever any
		// screen closes.
		gc.saveToLocal(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Needs onCreate to have set fgManager. A fragment that is already added is only shown, so its
	 * state is kept; otherwise replace removes whatever fragmentRoot holds and adds this one under
	 * tag.
	 */
	public void changeFrament(Fragment fragment,Bundle bundle,String tag) {
		FragmentTransaction fg = fgManager.beginTransaction();
		if (fragment.isAdded()) {
			fg.show(fragment);
			fg.commit();
		} else {
			fg.replace(R.id.fragmentRoot, fragment,tag);
			fg.commit();
		}
	}
	
	/**
	 * 关闭服务
	 */
	public void stopService() {
		// Stops the contact, chat, reconnect, system-message and message-update services; stopping
		// a service that is not running has no effect.
		Intent i = new Intent(this, IMContactService.class);
		stopService(i);
		i = new Intent(this, IMChatService.class);
		stopService(i);
		i = new Intent(this, ReConnectService.class);
		stopService(i);
		i = new Intent(this, IMSystemMsgService.class);
		stopService(i);
		i = new Intent(this, MessageUpdateService.class);
		stopService(i);
	}
}
