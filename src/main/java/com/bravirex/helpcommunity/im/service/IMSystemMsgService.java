/*
 * Turns headline-type messages on the shared XMPP connection into system notifications, listening
 * from onCreate until onDestroy. Each packet builds a new notification with a fixed title and the
 * message body as its text, posted under the next value of notifyId.
 */
package com.bravirex.helpcommunity.im.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.im.manager.XmppConnectionManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 系统消息服务：服务器发来的headline消息显示为通知
 */
public class IMSystemMsgService extends Service {

	private XMPPConnection connection;

	/**
	 * Advanced once per notification so each message gets its own id and does not replace the
	 * previous one; it starts again at 0 whenever the service is recreated.
	 */
	private int notifyId = 0;

	private PacketListener sysMsgListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// API 26 and above need a channel. Creating a channel with an id that already exists
			// does not add a second one, so this runs for every message.
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel("sys_msg", "系统消息",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(IMSystemMsgService.this, "sys_msg");
			} else {
				builder = new Notification.Builder(IMSystemMsgService.this);
			}
			builder.setSmallIcon(R.drawable.icon).setContentTitle("系统消息")
					.setContentText(message.getBody());
			// notifyId++ posts with the current value and then advances it: the first message gets
			// id 0, the next gets id 1.
			nm.notify(notifyId++, builder.build());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		connection = XmppConnectionManager.getInstance().getConnection();
		connection.addPacketListener(sysMsgListener, new MessageTypeFilter(Message.Type.headline));
	}

	@Override
	public void onDestroy() {
		connection.removePacketListener(sysMsgListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
