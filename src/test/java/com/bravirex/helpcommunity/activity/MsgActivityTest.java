package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's pages: the comments they received (MsgActivity) and the services they offer (MsgServerActivity). */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

	/** The keys reach the screen itself, as on a touched screen (here the page's scroll view would take them for focus moves). */
	private static void onlyTheBackKeyCloses(Activity page) {
		// A volume key must leave the page open. It is sent before back because isFinishing stays
		// true once set, so a volume key that closed the page would go unseen after back.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aVolumeKeyKeepsTheUsersPagesOpen() throws Exception {
		StandIn.logIn("小王");
		Intent comments = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class)
				.putExtra("touser", GlobalValue.getInstance().me).putExtra("categoryId", 101);
		// The comments page also needs a categoryId. 101 is the category that need() and tile()
		// use for 保洁.
		onlyTheBackKeyCloses(Robolectric.buildActivity(MsgActivity.class, comments).setup().get());
		Intent services = new Intent(RuntimeEnvironment.getApplication(), MsgServerActivity.class)
				.putExtra("user", GlobalValue.getInstance().me);
		// The services page takes the same user under a different extra name, "user" instead of
		// "touser".
		onlyTheBackKeyCloses(Robolectric.buildActivity(MsgServerActivity.class, services).setup().get());
	}
}
