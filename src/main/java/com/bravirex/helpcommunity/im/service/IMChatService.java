/*
 * Listens on the shared XMPP connection for chat-type messages from onCreate until onDestroy. For
 * each message with a body, it strips the resource part from the sender and receiver jids and
 * stores the message through MessageManager. It then broadcasts "roster.newmessage" carrying a
 * Notice built from the same values.
 */
package com.bravirex.helpcommunity.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravirex.helpcommunity.im.manager.MessageManager;
import com.bravirex.helpcommunity.im.manager.XmppConnectionManager;
import com.bravirex.helpcommunity.im.model.Notice;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天消息服务：收到的单聊消息存为未读，并发出"roster.newmessage"广播（extra "notice"）
 */
public class IMChatService extends Service {

	private XMPPConnection connection;

	private PacketListener chatListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			// Packets with no body are dropped here, so nothing is stored or broadcast for them.
			if (message.getBody() == null) {
				return;
			}
			String from = StringUtils.parseBareAddress(message.getFrom());
			String to = StringUtils.parseBareAddress(message.getTo());
			// The message is saved before the broadcast goes out, so a receiver that reloads
			// history on the broadcast already finds it.
			MessageManager.getInstance(IMChatService.this).saveIMMessage(to, from, false, message.getBody());

			Intent intent = new Intent("roster.newmessage");
			intent.putExtra("notice", new Notice(from, to, message.getBody()));
			sendBroadcast(intent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		connection = XmppConnectionManager.getInstance().getConnection();
		connection.addPacketListener(chatListener, new MessageTypeFilter(Message.Type.chat));
	}

	@Override
	public void onDestroy() {
		// Removes the same listener instance that onCreate registered, so no callbacks reach the
		// destroyed service.
		connection.removePacketListener(chatListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
