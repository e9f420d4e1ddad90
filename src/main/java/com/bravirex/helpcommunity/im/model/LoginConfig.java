/*
 * Mutable holder for the XMPP host, port, service name, account credentials and three login flags.
 * ReConnectService reads the username and password through XmppClient.getLoginConfig to log in
 * again. RegisterActivity writes the account, remember, auto-login and invisible values into it
 * before saving.
 */
package com.bravirex.helpcommunity.im.model;

/**
 * XMPP登录配置：服务器地址、端口、服务名与账号
 */
public class LoginConfig {

	private String xmppHost;// 服务器地址
	/**
	 * Plain int with no range check; a config that was never set holds 0 here.
	 */
	private int xmppPort;// 服务器端口
	private String xmppServiceName;// 服务器名称
	private String username;// 用户名
	private String password;// 密码
	private boolean remember;// 记住密码
	private boolean autoLogin;// 自动登录
	private boolean novisible;// 隐身

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setNovisible(boolean novisible) {
		this.novisible = novisible;
	}
}
