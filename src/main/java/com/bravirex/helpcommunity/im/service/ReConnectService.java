/*
 * Watches connectivity broadcasts while the service is alive. Whenever an active, connected
 * network is reported, it checks on a new thread whether the shared XMPP connection is still
 * authenticated. If it is not, it logs in again with the username and password from XmppClient's
 * login config, so that config must have been filled by an earlier login.
 */
package com.bravirex.helpcommunity.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.bravirex.helpcommunity.api.XmppClient;
import com.bravirex.helpcommunity.im.manager.XmppConnectionManager;
import com.bravirex.helpcommunity.im.model.LoginConfig;

/**
 * 重连服务：网络恢复时，若XMPP连接已断开，用登录时的配置重新连接并登录
 */
public class ReConnectService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Broadcasts also arrive when the network drops; info is then null or not connected,
			// and no reconnect is tried.
			if (info != null && info.isConnected()) {
				reConnect();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void reConnect() {
		// login does network I/O, so it runs off the main thread; every qualifying connectivity
		// event starts its own thread.
		new Thread() {
			public void run() {
				if (!XmppConnectionManager.getInstance().getConnection().isAuthenticated()) {
					XmppClient xc = XmppClient.getInstance();
					LoginConfig config = xc.getLoginConfig();
					xc.login(config.getUsername(), config.getPassword());
				}
			}
		}.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
