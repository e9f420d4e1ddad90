/*
 * Base activity that stores the XMPP login settings in the "LoginConfig" preferences. It also
 * starts the chat-related services and the message update service.
 */
package com.bravirex.helpcommunity.im.activity;

import android.content.Intent;
import android.content.SharedPreferences;

import com.bravirex.helpcommunity.activity.BaseActivity;
import com.bravirex.helpcommunity.api.MessageUpdateService;
import com.bravirex.helpcommunity.im.model.LoginConfig;
import com.bravirex.helpcommunity.im.service.IMChatService;
import com.bravirex.helpcommunity.im.service.IMContactService;
import com.bravirex.helpcommunity.im.service.IMSystemMsgService;
import com.bravirex.helpcommunity.im.service.ReConnectService;

/**
 * 登录后的界面的基类：保存XMPP登录配置，启动聊天相关服务与消息更新服务
 */
public class ActivitySupport extends BaseActivity {

	/**
	 * 保存XMPP登录配置
	 */
	public void saveLoginConfig(LoginConfig loginConfig) {
		// Each field goes under its own key (xmppHost, xmppPort, xmppServiceName, username,
		// password); commit() writes them synchronously.
		SharedPreferences.Editor editor = getSharedPreferences("LoginConfig", MODE_PRIVATE).edit();
		editor.putString("xmppHost", loginConfig.getXmppHost());
		editor.putInt("xmppPort", loginConfig.getXmppPort());
		editor.putString("xmppServiceName", loginConfig.getXmppServiceName());
		editor.putString("username", loginConfig.getUsername());
		editor.putString("password", loginConfig.getPassword());
		editor.commit();
	}

	/**
	 * 启动聊天、联系人、重连和系统消息服务（与stopService()对应）
	 */
	public void startService() {
		Intent i = new Intent(this, IMContactService.class);
		// Resolves to Context.startService(Intent), not to this no-argument method, so there is no
		// recursion. The four services start in this order: contacts, chat, reconnect, system
		// messages.
		startService(i);
		i = new Intent(this, IMChatService.class);
		startService(i);
		i = new Intent(this, ReConnectService.class);
		startService(i);
		i = new Intent(this, IMSystemMsgService.class);
		startService(i);
	}

	/**
	 * 启动消息更新服务
	 */
	public void startApiUpdateService() {
		startService(new Intent(this, MessageUpdateService.class));
	}
}
