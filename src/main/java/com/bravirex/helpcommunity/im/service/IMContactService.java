/*
 * On creation it sets the shared connection's roster to accept every incoming subscription request
 * without asking the user; it registers nothing else and returns no binder.
 */
package com.bravirex.helpcommunity.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravirex.helpcommunity.im.manager.XmppConnectionManager;

import org.jivesoftware.smack.Roster;

/**
 * 联系人服务：自动接受别人的好友（订阅）请求
 */
public class IMContactService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		XmppConnectionManager.getInstance().getConnection().getRoster()
				.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
