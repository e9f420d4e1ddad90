/*
 * Drives MainActivity under Robolectric to check where the Me tab's help, about, feedback and
 * update rows lead, and where a tap on each page of the home advert pager goes. The helper home()
 * stores global and preference state, then builds MainActivity. The helper web() checks the url
 * extra of a started intent and builds the WebviewActivity it names. Each check clicks a view,
 * reads the next started intent from the clicking activity's shadow, and passes that intent on.
 */
package com.bravirex.helpcommunity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.PersonAboutUsActivity;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.activity.UserFeedbackActivity;
import com.bravirex.helpcommunity.activity.WebviewActivity;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** Me(consumer) ▸ help, about ▸ agreement, feedback, update; Home ▸ advert carousel. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutAdvertTest {

	private static MainActivity home() {
		Application app = RuntimeEnvironment.getApplication();
		// Both writes happen before buildActivity because setup() runs the activity's creation at
		// once, so anything read there must already be stored; commit() writes the preference
		// synchronously.
		GlobalValue.getInstance().saveToLocal(app);
		app.getSharedPreferences("HelpcommunityMain", 0).edit().putBoolean("isShowTeach", true).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens the page the intent asks for; checks it is loaded and, for a page of the app, that the app has it. */
	private static WebviewActivity web(Intent i, String url) throws Exception {
		// The extra is checked before the page is built, so a wrong url fails here rather than
		// after loading.
		assertEquals(url, i.getStringExtra("url"));
		WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl());
		if (url.startsWith("file:///android_asset/"))
			w.getAssets().open(url.substring("file:///android_asset/".length())).close();
		return w;
	}

	@Test
	public void theMeTabsRowsOpenHelpTheAgreementFeedbackAndTheUpdateCheck() throws Exception {
		StandIn.logIn("小吴");
		GlobalValue.getInstance().me.xmpp_uid = "";
		MainActivity main = home();
		main.findViewById(R.id.ll_me).performClick();
		// Idling lets the work posted by the tab click run before the Me rows are looked up.
		ShadowLooper.idleMainLooper();

		main.findViewById(R.id.person_help).performClick();
		WebviewActivity help = web(shadowOf(main).getNextStartedActivity(), "file:///android_asset/personhelp.html");
		help.findViewById(R.id.back_btn).performClick();
		assertTrue(help.isFinishing());

		main.findViewById(R.id.person_aboutUs).performClick();
		Activity about = Robolectric.buildActivity(PersonAboutUsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Only the version suffix is checked, so the text before " V1.0" can change without
		// breaking this.
		assertTrue(((TextView) about.findViewById(R.id.tv_person_aboutus_name)).getText().toString().endsWith(" V1.0"));
		about.findViewById(R.id.aboutus_agreement).performClick();
		web(shadowOf(about).getNextStartedActivity(), "file:///android_asset/softwareagreement.html");

		main.findViewById(R.id.person_user_feedback).performClick();
		assertEquals(UserFeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Resetting first means the wait below can only end on a toast raised by the update click.
		ShadowToast.reset();
		main.findViewById(R.id.person_update).performClick();
		StandIn.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAdvertOpensItsLinkAndOneWithoutALinkClosesTheWebPageAtOnce() throws Exception {
		ApiServer.ensureStarted();
		GlobalValue.getInstance().userId = 0;
		MainActivity main = home();
		ViewPager adverts = (ViewPager) main.findViewById(R.id.pager_banner);
		// Both advert pages must exist as pager children before either is clicked; the adapter and
		// children arrive after the screen is built.
		StandIn.until(() -> adverts.getAdapter() != null && adverts.getChildCount() == 2);

		adverts.getChildAt(0).performClick();
		Intent first = shadowOf(main).getNextStartedActivity();
		assertTrue(first.getStringExtra("url").endsWith("/img/advert_1.png"));
		assertFalse(web(first, first.getStringExtra("url")).isFinishing());

		adverts.getChildAt(1).performClick();
		Intent second = shadowOf(main).getNextStartedActivity();
		// The second advert has no link, so its intent carries an empty url, and the page built
		// from it is expected to be finishing right after setup.
		assertEquals("", second.getStringExtra("url"));
		assertTrue(Robolectric.buildActivity(WebviewActivity.class, second).setup().get().isFinishing());
	}
}
