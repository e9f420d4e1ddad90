/*
 * Checks that an unread chat saved before MainActivity starts is counted on the Notify tab, and
 * that its row opens WechatActivity for that contact. The peer is put into GlobalValue.chatUser
 * and a message is saved through MessageManager before home() builds the activity, so the badge
 * and the row come only from that prepared state.
 */
package com.bravirex.helpcommunity.fragment;

import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.as;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.home;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.tap;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.activity.WechatActivity;
import com.bravirex.helpcommunity.im.manager.MessageManager;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Notify tab's chat rows open the chat with that contact. */
@RunWith(RobolectricTestRunner.class)
public class NotifyFragmentTest {

	@Test
	public void unreadChatIsCountedOnTheTabAndItsRowOpensTheChat() throws Exception {
		as(StandIn.logIn("求助者"));
		GlobalValue gc = GlobalValue.getInstance();
		UserModel peer = new UserModel();// as a detail screen's message button adds the peer
		// The peer's address is built from the current userId, so it changes with each login.
		peer.xmpp_uid = "peer" + gc.userId + "@helpserver";
		peer.name = "帮手";
		// Clearing chatUser first leaves the peer as the only contact, so row 0 can only be
		// theirs.
		gc.chatUser.clear();
		gc.chatUser.add(peer);
		MessageManager.getInstance(RuntimeEnvironment.getApplication()).saveIMMessage(gc.me.xmpp_uid, peer.xmpp_uid, false, "明天几点到");

		final MainActivity main = home();
		// The badge is read straight after the build, so the count must come from the message
		// saved beforehand.
		assertEquals("1", text(main, R.id.tv_news));
		tap(main, R.id.ll_notify);
		// The list only exists once the tab's view is shown, so the test waits for it and then
		// idles the looper in 20 ms steps until a row is laid out.
		StandIn.until(() -> main.findViewById(R.id.notify_listView1) != null);
		final ListView list = (ListView) main.findViewById(R.id.notify_listView1);
		StandIn.until(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return list.getChildCount() > 0;
		});
		assertEquals("帮手", ((TextView) list.getChildAt(0).findViewById(R.id.notify_user_name)).getText().toString());
		list.getChildAt(0).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(WechatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent must carry the peer's address as "to" and the row's name as
		// "toUserName".
		assertEquals(peer.xmpp_uid, chat.getStringExtra("to"));
		assertEquals("帮手", chat.getStringExtra("toUserName"));
	}
}
