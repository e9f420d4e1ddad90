/*
 * Follows the notice tab of MainActivity into SysNotifyActivity and checks that the server's two
 * notices are listed newest first. The user is logged in with StandIn.logIn, given an empty
 * xmpp_uid and saved locally before MainActivity is built. The notices list fills from a server
 * answer, so it is awaited with StandIn.until.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SysNotifyActivityTest {

	@Test
	public void theNotifyTabsRowOpensTheServersNoticesNewestFirst() throws Exception {
		StandIn.logIn("小周");
		GlobalValue.getInstance().me.xmpp_uid = "";
		Application app = RuntimeEnvironment.getApplication();
		GlobalValue.getInstance().saveToLocal(app);
		app.getSharedPreferences("HelpcommunityMain", 0).edit().putBoolean("isShowTeach", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.ll_notify).performClick();
		ShadowLooper.idleMainLooper();
		// The date label shows the current day as MM/dd, so the expected text is built from the
		// current date at run time.
		assertEquals(new SimpleDateFormat("MM/dd").format(new Date()),
				((TextView) main.findViewById(R.id.sys_notify_date)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.notify_news).getVisibility());
		main.findViewById(R.id.sys_notify).performClick();
		Intent toNotices = shadowOf(main).getNextStartedActivity();

		SysNotifyActivity a = Robolectric.buildActivity(SysNotifyActivity.class, toNotices).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// The server is expected to return exactly two notices.
		StandIn.until(() -> list.getAdapter().getCount() == 2);
		// Position 0 holds the newest notice.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("线下交易请当面确认服务内容与价格。", ((TextView) newest.findViewById(R.id.notify_content)).getText().toString());
		assertEquals("2016-01-02 08:00:00", ((TextView) newest.findViewById(R.id.notify_date)).getText().toString());
		newest.performClick();
		a.findViewById(R.id.back_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
