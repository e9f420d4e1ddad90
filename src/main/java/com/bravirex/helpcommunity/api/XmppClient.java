/*
 * Wraps one Smack XMPP connection for connecting, logging in with an available presence,
 * registering accounts and disconnecting. The constructor fills a LoginConfig with the host, port
 * and service name constants and hands it to the shared XmppConnectionManager, whose returned
 * connection every method then uses. login and regist connect on demand when the connection is not
 * yet up. Registration sends an IQ and waits for the matching reply, then turns it into a status
 * code. connect, login and regist catch and print any exception, so their callers see only a
 * boolean.
 */
package com.bravirex.helpcommunity.api;

import android.util.Log;

import com.bravirex.helpcommunity.im.manager.XmppConnectionManager;
import com.bravirex.helpcommunity.im.model.LoginConfig;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One client wraps one XMPP connection built from the host setting, port and service name below;
 * every call is a no-op that reports success when that connection is null.
 */
public class XmppClient {

    /**
     * XMPP服务器ip地址
     */
    public static final String XMPP_SERVER = System.getProperty("helpcommunity.xmpp.host", "203.0.113.10");
    /**
     * XMPP服务器端口
     */
    public static final int XMPP_SERVER_PORT = 5222;
    /**
     * XMPP服务器名称
     */
    public static final String XMPP_SERVER_NAME = "helpserver";

    /**
     * Filled on the first getInstance call; the constructor is public, so other instances may
     * exist beside this one.
     */
    private static XmppClient instance;

    private XmppConnectionManager xcManager;
    /**
     * Connection returned by the manager's init; every method checks it for null before using it.
     */
    private XMPPConnection xcConnector;
    private LoginConfig loginConf;
	
	private String LOG_TAG = "XmppClient";

    /**
     * 单例
     *
     * @return
     */
    public static XmppClient getInstance() {
        if (instance == null) {
            instance = new XmppClient();
        }

        return instance;
    }

    /**
     * 构造一个XMPP客户端
     */
    public XmppClient() {
        loginConf = new LoginConfig();

        init();
    }

    /**
     * 初始化连接信息
     */
    private void init() {
        loginConf.setXmppHost(XMPP_SERVER);
        loginConf.setXmppPort(XMPP_SERVER_PORT);
        loginConf.setXmppServiceName(XMPP_SERVER_NAME);

        // Host, port and service name are written into the config before the manager's init
        // receives it.
        xcManager = XmppConnectionManager.getInstance();
        xcConnector = xcManager.init(loginConf);
    }

    /**
     * 与XmppServer建立连接
     *
     * @return
     */
    public boolean connect() {
        boolean flag = true;

        if (xcConnector != null) {
            try {
                xcConnector.connect();
            } catch (Exception e) {
                // Any connect failure is printed and reported as false rather than thrown.
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 断开与XampServer的连接
     */
    public void disConnect() {
        if (xcConnector != null) {
            if (xcConnector.isConnected()) {
                xcConnector.disconnect();
            }
        }
    }

    /**
     * 登陆
     *
     * @param usrname 用户名
     * @param pwd     密码
     * @return
     */
    public boolean login(String usrname, String pwd) {
        boolean flag = true;

        if (xcConnector != null) {
            try {
                // Connects first when needed, so login can be called without a prior connect.
                if (!xcConnector.isConnected()) {
                    xcConnector.connect();
                }
                xcConnector.login(usrname, pwd);

                // An available presence after login tells the server the user is online; it is not
                // sent if connect or login throws, since both run first in the same try.
                Presence mPres = new Presence(Presence.Type.available);
                xcConnector.sendPacket(mPres);
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 注册
     *
     * @param usrname 用户名(用户uuid）
     * @param pwd     密码
     * @return : true -- 注册成功 false -- 注册失败
     */
    public boolean regist(String usrname, String pwd) {
        boolean flag = true;

        if (xcConnector != null) {
            try {
                if (!xcConnector.isConnected()) {
                    xcConnector.connect();
                }

                // Only code 0 counts as success; codes 1 to 3, and any exception from connecting
                // or sending, all give false.
                flag = (regist(xcConnector, usrname, pwd) == 0);
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * @param connection ： xmpp连接
     * @param accountName : 用户名
     * @param password : 密码
     * @return : 1 -- 连接服务器失败 2 -- 用户名已存在 3 -- 注册失败 0 -- 注册成功
     */
    private int regist(XMPPConnection connection, String accountName, String password) {
        int result = 0;

        if (connection != null) {
            // Builds an XMPP in-band registration request: an IQ of type set addressed to the
            // server's service name.
            Registration reg = new Registration();
            reg.setType(IQ.Type.SET);
            reg.setTo(connection.getServiceName());
            // LinkedHashMap keeps insertion order, so the attributes go out as username, password,
            // then the fixed third entry.
            Map<String, String> attributes = new LinkedHashMap<String, String>();
            attributes.put("username", accountName);
            attributes.put("password", password);
            attributes.put("android", "geolo_createUser_android");
            reg.setAttributes(attributes);

            // collect the reply matching the registration packet's id
            PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
            // The collector is created before the packet is sent, so a reply that arrives at once
            // is still caught.
            PacketCollector collector = connection.createPacketCollector(filter);
            IQ reply;
            try {
                connection.sendPacket(reg);

                // Waits at most Smack's configured reply timeout; a timeout yields null.
                reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } finally {
                // Stop queuing results
                collector.cancel();
            }

            // null means no reply in time (code 1); a RESULT reply means success and leaves result
            // at 0.
            if (reply == null) {
                result = 1;
                Log.e(LOG_TAG, "No response from server.");
            } else if (reply.getType() == IQ.Type.RESULT) {
                Log.v(LOG_TAG, "Success.");

            } else {
                // The server's error text decides the code: a case-insensitive match on
                // conflict(409), the XMPP error for a username that is already taken, gives 2, and
                // any other error gives 3.
                if (reply.getError().toString().equalsIgnoreCase("conflict(409)")) {
                    Log.e(LOG_TAG, "IQ.Type.ERROR: " + reply.getError().toString());
                    result = 2;

                } else {
                    Log.e(LOG_TAG, "IQ.Type.ERROR: " + reply.getError().toString());
                    result = 3;
                }
            }
        }

        return result;
    }

    public LoginConfig getLoginConfig() {
        return loginConf;
    }
}
