/*
 * Runs the chat screen between XMPP users in one process, against the server that
 * ProsodyServer.ensureStarted brings up. Each test registers users with random names, logs in
 * through XmppClient and opens WechatActivity through openChat, which first sets GlobalValue.me to
 * the viewing user's jid. Incoming text is checked in two ways: the "roster.newmessage" broadcasts
 * collected in notices, and MessageManager's recent contacts with their last message and unread
 * count. The first test sends text both ways; the second feeds a picked picture to
 * onActivityResult.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.XmppClient;
import com.bravirex.helpcommunity.im.ProsodyServer;
import com.bravirex.helpcommunity.im.manager.MessageManager;
import com.bravirex.helpcommunity.im.model.ChartHisBean;
import com.bravirex.helpcommunity.im.model.Notice;
import com.bravirex.helpcommunity.im.service.IMChatService;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.Constant;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat job: two users of one app process, each with its own logged-in XmppClient, its own
 * IMChatService and its own chat screen, talk through the prosody stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class, before any XmppClient connects.
		ProsodyServer.ensureStarted();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The broadcast receiver adds to this list and awaitNoticeFrom scans it; a copy-on-write list
	 * allows an add while a scan is running.
	 */
	private final List<Notice> notices = new CopyOnWriteArrayList<Notice>();

	@Test
	public void textGoesBothWaysWithUnreadNotices() throws Exception {
		// Random names mean each run registers accounts that are new on the server.
		String a = UUID.randomUUID().toString(), b = UUID.randomUUID().toString();
		String jidA = a + "@" + XmppClient.XMPP_SERVER_NAME, jidB = b + "@" + XmppClient.XMPP_SERVER_NAME;
		XmppClient reg = new XmppClient();
		assertTrue(reg.regist(a, "pa"));
		assertTrue(reg.regist(b, "pb"));
		// One connection registers both accounts and is then closed; each login below uses its own
		// client.
		reg.disConnect();
		// The receiver keeps every roster.newmessage notice from either user, and awaitNoticeFrom
		// picks them out by sender.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				notices.add((Notice) intent.getSerializableExtra("notice"));
			}
		}, new IntentFilter("roster.newmessage"));

		// A logs in, its chat service runs, it opens the chat with B
		assertTrue(new XmppClient().login(a, "pa"));
		Robolectric.buildService(IMChatService.class).create();
		WechatActivity chatA = openChat(jidA, jidB);
		// B logs in, its chat service runs
		assertTrue(new XmppClient().login(b, "pb"));
		Robolectric.buildService(IMChatService.class).create();

		send(chatA, "你好");
		Notice n = awaitNoticeFrom(jidA);
		assertEquals(jidB, n.getTo());
		assertEquals("你好", n.getContent());
		// The recent-contacts check is made with GlobalValue.me set to B.
		setMe(jidB);
		ChartHisBean last = MessageManager.getInstance(app).getRecentContactsWithLastMsg().get(0);
		assertEquals(jidA, last.getFrom());
		assertNull(last.getTo());
		assertEquals("你好", last.getContent());
		// On B's side the last message comes from A, has no recipient stored, and counts as one
		// unread.
		assertEquals(1, last.getNoticeSum());

		// B opens the chat: A's text is listed and no longer unread; B replies
		WechatActivity chatB = openChat(jidB, jidA);
		assertEquals(1, ((ListView) chatB.findViewById(R.id.chat_list)).getAdapter().getCount());
		// Opening B's chat lists A's one text and drops the unread count to 0.
		assertEquals(0, MessageManager.getInstance(app).getRecentContactsWithLastMsg().get(0).getNoticeSum());
		send(chatB, "收到");
		// awaitNoticeFrom matches only B as the sender, so A's earlier notice in the same list is
		// skipped.
		assertEquals("收到", awaitNoticeFrom(jidB).getContent());

		// A's open chat shows the reply as it arrives, already read
		ShadowLooper.idleMainLooper();
		// Running the looper lets A's open screen add the reply, so it becomes row 1 after A's own
		// text at row 0.
		View row = row(chatA, 1);
		assertEquals("收到", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
		setMe(jidA);
		last = MessageManager.getInstance(app).getRecentContactsWithLastMsg().get(0);
		assertEquals(jidB, last.getFrom());
		assertEquals("收到", last.getContent());
		// A has no unread messages because the reply arrived while A's chat was open.
		assertEquals(0, last.getNoticeSum());
	}

	@Test
	public void pickedPictureIsSentAndShownAsImage() throws Exception {
		String a = UUID.randomUUID().toString();
		String jidA = a + "@" + XmppClient.XMPP_SERVER_NAME;
		XmppClient xc = new XmppClient();
		assertTrue(xc.regist(a, "pa"));
		assertTrue(xc.login(a, "pa"));
		WechatActivity chat = openChat(jidA, "peer@" + XmppClient.XMPP_SERVER_NAME);
		File photo = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A 1600 by 1200 PNG is written into the cache so that the screen has a real file to send.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		// Calls onActivityResult directly with the picker's request code, RESULT_OK and the path
		// list under "listpath".
		chat.onActivityResult(Constant.PHOTO_PICKED_WITH_DATA, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("listpath", paths));

		String body = MessageManager.getInstance(app).getRecentContactsWithLastMsg().get(0).getContent();
		// The sent body begins with Constant.XMPP_CONTENT_IMG, and that row shows the image view
		// instead of text.
		assertTrue(body.startsWith(Constant.XMPP_CONTENT_IMG));
		View row = row(chat, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_chatimg).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_chatcontent).getVisibility());
	}

	/** The chat list's row at position, as the list's adapter binds it. */
	private View row(WechatActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Requiring exactly position + 1 rows makes the requested row also the last one; getView
		// then binds it fresh.
		assertEquals(position + 1, list.getAdapter().getCount());
		return list.getAdapter().getView(position, null, list);
	}

	private void setMe(String jid) {
		// Replaces GlobalValue.me with a new UserModel that carries only the jid.
		GlobalValue.getInstance().me = new UserModel();
		GlobalValue.getInstance().me.xmpp_uid = jid;
	}

	/** The chat screen as the user "me" opens it; it sends over the connection logged in last. */
	private WechatActivity openChat(String me, String to) {
		setMe(me);
		return Robolectric.buildActivity(WechatActivity.class,
				new Intent(app, WechatActivity.class).putExtra("to", to)).setup().get();
	}

	private void send(WechatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * Polls for up to ten seconds, running the main looper each pass so that pending broadcasts
	 * are delivered. Returns the first collected notice sent from jid, or fails with an
	 * AssertionError.
	 */
	private Notice awaitNoticeFrom(String jid) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			for (Notice n : notices) {
				if (n.getFrom().equals(jid)) {
					return n;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no roster.newmessage from " + jid);
	}
}
