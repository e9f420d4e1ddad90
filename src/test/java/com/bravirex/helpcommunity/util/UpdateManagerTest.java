/*
 * Runs UpdateManager.checkUpdate against ApiServer twice. With the installed version equal to the
 * server's newest, it only toasts. With an older installed version, it opens a dialog whose
 * confirm button starts a view of the download address.
 */
package com.bravirex.helpcommunity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	/**
	 * Polls up to 500 times, 20 ms apart, idling the main looper, until a toast or a dialog
	 * exists. It returns without failing on timeout.
	 */
	private static void waitFor(Activity a) throws Exception {
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theServersNewestVersionIsOfferedOnlyWhenItIsNewer() throws Exception {
		ApiServer.ensureStarted();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();

		// the stand-in's newest android version is 1.0, the version this app has
		new UpdateManager(a).checkUpdate();
		waitFor(a);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// Clearing the first toast keeps waitFor from stopping at once during the second check.
		ShadowToast.reset();
		// Lowering the installed versionName to 0.9 makes the server's 1.0 newer.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "0.9";
		new UpdateManager(a).checkUpdate();
		waitFor(a);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 V1.0", ((TextView) d.findViewById(R.id.tv_update_title)).getText().toString());
		// 更新 opens the version's download address
		d.findViewById(R.id.btn_ok).performClick();
		// The expected address swaps the /server/server.php path of API_URL for
		// /download/helpcommunity.apk.
		assertEquals(ApiConfig.API_URL.replace("/server/server.php", "/download/helpcommunity.apk"),
				shadowOf(a).getNextStartedActivity().getDataString());
	}
}
