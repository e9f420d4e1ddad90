/*
 * Drives the real-name check through the UI as a logged-in user. It goes from the main screen's Me
 * tab through the person-server panel to SetRealNameActivity, then its help screen, one refused
 * submit, one accepted submit and the two screens that follow. Robolectric only records the
 * intents an activity starts, so each next screen is built by hand from the intent the previous
 * click started. After the accepted submit, the user's info is fetched straight from the API to
 * check the account the form sent.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.fragment.ConsumerDesktopTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 18: Me ▸ 切换 ▸ 实名认证, its help page, the form sent to the backend and the two steps after 提交. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

	@Test
	public void realNameCheckGoesThroughHelpAndBothSteps() throws Exception {
		int me = StandIn.logIn("师傅");
		final MainActivity main = ConsumerDesktopTest.openMain();
		main.findViewById(R.id.ll_me).performClick();
		// The panel's button exists only once the Me tab has loaded, so the test waits for it
		// before clicking; the realname row below is waited for the same way.
		StandIn.until(() -> main.findViewById(R.id.btn_person_server) != null);
		main.findViewById(R.id.btn_person_server).performClick();
		StandIn.until(() -> main.findViewById(R.id.person_server_realname) != null);
		main.findViewById(R.id.person_server_realname).performClick();
		SetRealNameActivity form = Robolectric.buildActivity(SetRealNameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		form.findViewById(R.id.btn_set_realname_help).performClick();
		RealNameHelpActivity help = Robolectric.buildActivity(RealNameHelpActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		assertEquals("如何实名认证:", ((TextView) help.findViewById(R.id.tv_realname_help3)).getText().toString());
		help.findViewById(R.id.iv_set_realname_back).performClick();
		assertTrue(help.isFinishing());

		((EditText) form.findViewById(R.id.realname_account_input)).setText("wang@example.com");
		// Only the account field is filled, so the commit is refused with a toast and no screen is
		// started.
		form.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).peekNextStartedActivity());

		((EditText) form.findViewById(R.id.realname_username_input)).setText("王五");
		form.findViewById(R.id.btn_commit).performClick();
		// The submit is answered asynchronously; a started activity is the sign that it succeeded
		// and the next step was opened.
		StandIn.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		StandIn.Answer info = new StandIn.Answer();
		// The id that logIn returned is the user whose info is read; the first data element is a
		// JSON string whose auth object holds the account the form sent.
		ApiClent.getUserInfo(PostParams.getUserInfoPosts(me), info);
		assertEquals("wang@example.com", new JSONObject(info.data().getString(0)).getJSONObject("auth").getString("alipayAccount"));
		RealNameState1Activity step1 = Robolectric.buildActivity(RealNameState1Activity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		step1.findViewById(R.id.btn_realname_approve).performClick();
		RealNameState2Activity step2 = Robolectric.buildActivity(RealNameState2Activity.class, shadowOf(step1).getNextStartedActivity()).setup().get();
		// Back is pressed innermost first; each screen only marks itself finishing, so the outer
		// screens still take clicks afterwards.
		step2.findViewById(R.id.iv_set_realname_back).performClick();
		assertTrue(step2.isFinishing());
		step1.findViewById(R.id.iv_set_realname_back).performClick();
		assertTrue(step1.isFinishing());
		form.findViewById(R.id.iv_set_realname_back).performClick();
		assertTrue(form.isFinishing());
	}
}
