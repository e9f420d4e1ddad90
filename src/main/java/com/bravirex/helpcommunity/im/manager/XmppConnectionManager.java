/*
 * Lazily created singleton that holds one XMPPConnection built from a LoginConfig. init replaces
 * the held connection, and getConnection returns whatever was built last.
 */
package com.bravirex.helpcommunity.im.manager;

import com.bravirex.helpcommunity.im.model.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 持有应用唯一的XMPP连接：XmppClient建立并登录，聊天服务与聊天界面共用
 */
public class XmppConnectionManager {

	private static XmppConnectionManager xmppConnectionManager;

	private XMPPConnection connection;

	public static XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * 按登录配置建立连接对象（尚未连接）
	 */
	public XMPPConnection init(LoginConfig loginConfig) {
		ConnectionConfiguration config = new ConnectionConfiguration(
				loginConfig.getXmppHost(), loginConfig.getXmppPort(),
				loginConfig.getXmppServiceName());
		// 服务器不用TLS
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// 断线重连由ReConnectService负责
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		return connection;
	}

	public XMPPConnection getConnection() {
		// Null until init has been called.
		return connection;
	}
}
