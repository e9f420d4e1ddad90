/*
 * Tests the guest login flows. A guest's Orders tab opens LoginActivity, and its forgot-password
 * button leads to ModifyPwdActivity. That screen reads the SMS code from captured standard output
 * and opens PwdConfirmActivity, whose result is handed back by hand. The tests log in against the
 * API server and, in the first test, the XMPP server started by ProsodyServer. They also check
 * that a refused reset, a missing field, a wrong password and a wrong SMS code each stop the flow.
 */
package com.bravirex.helpcommunity.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.api.XmppClient;
import com.bravirex.helpcommunity.im.ProsodyServer;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.util.Md5;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** Job 1: a guest is asked to log in, resets a forgotten password, logs in (API and chat). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** A guest's first screen. */
	private static MainActivity guestHome() {
		GlobalValue gc = GlobalValue.getInstance();
		// userId 0 and an empty UserModel, saved before the activity is built, make the user a
		// guest.
		gc.userId = 0;
		gc.me = new UserModel();
		gc.saveToLocal(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The login screen a guest gets from the Orders tab. */
	private static LoginActivity loginFromOrdersTab() {
		MainActivity main = guestHome();
		// A guest's Orders tab finishes MainActivity and starts LoginActivity, asserted before the
		// login screen is built from that intent.
		main.findViewById(R.id.ll_order_list).performClick();
		assertTrue(main.isFinishing());
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(MainActivity.class, toLogin.getSerializableExtra("activity"));
		return Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks for the SMS code and reads it from what the SMS stand-in prints. */
	private static String smsCode(ModifyPwdActivity a, final String tel) throws Exception {
		// Standard output is redirected only while the code button is clicked, and it is restored
		// in finally even if the click throws.
		PrintStream out = System.out;
		final ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			a.findViewById(R.id.getverify_btn).performClick();
		} finally {
			System.setOut(out);
		}
		// (?s) lets the dot span lines, and the group keeps the four digits after "tel: "; if
		// nothing matches, the whole output comes back unchanged.
		return sms.toString("UTF-8").replaceAll("(?s).*" + tel + ": (\\d{4}).*", "$1");
	}

	/** 忘记密码 from the login screen: the phone's code, then "new123" twice; returns the code screen. */
	private static ModifyPwdActivity newPassword(LoginActivity login, String tel) throws Exception {
		login.findViewById(R.id.forgetpwd_btn).performClick();
		Intent toModify = shadowOf(login).getNextStartedActivityForResult().intent;
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, toModify).setup().get();
		type(modify, R.id.user_tel, tel);
		type(modify, R.id.user_verify, smsCode(modify, tel));
		modify.findViewById(R.id.confirmed_btn).performClick();
		// Runs the code check that was posted to the main looper before reading which screen it
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent toPwd = shadowOf(modify).getNextStartedActivityForResult().intent;
		PwdConfirmActivity confirm = Robolectric.buildActivity(PwdConfirmActivity.class, toPwd).setup().get();
		type(confirm, R.id.user_pwd, "new123");
		type(confirm, R.id.user_pwd_repeate, "new123");
		confirm.findViewById(R.id.confirmed_btn).performClick();
		// Hands PwdConfirmActivity's result to the code screen under the request intent it was
		// started with.
		shadowOf(modify).receiveResult(toPwd, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		return modify;
	}

	private static boolean logsIn(String tel, String pwd) throws Exception {
		StandIn.Answer login = new StandIn.Answer();
		// The password is sent MD5-encoded, and a res of 0 counts as a successful login.
		ApiClent.userLogin(PostParams.userLoginPosts(ApiConfig.LOGIN_TYPE_LOCAL, tel, Md5.EncoderByMd5(pwd)), login);
		return login.res().res == 0;
	}

	@Test
	public void aGuestResetsTheForgottenPasswordAndLogsIn() throws Exception {
		ProsodyServer.ensureStarted();
		final String tel = StandIn.tel();
		int id = StandIn.register(tel); // chat account "s" + tel, password "xp"
		XmppClient xc = XmppClient.getInstance();
		// Disconnecting before and after registering leaves the chat client unconnected when the
		// login screen uses it.
		xc.disConnect();
		assertTrue(xc.regist("s" + tel, "xp"));
		xc.disConnect();

		final LoginActivity login = loginFromOrdersTab();
		ModifyPwdActivity modify = newPassword(login, tel);
		StandIn.until(modify::isFinishing); // once the server has taken the new password
		// The code screen's result goes to the login screen under the intent the code screen was
		// opened with.
		shadowOf(login).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		// The login screen fills in the phone number from that result.
		assertEquals(tel, ((EditText) login.findViewById(R.id.user_tel)).getText().toString());
		StandIn.until(() -> logsIn(tel, "new123")); // the reset has reached the server
		// The password the account was registered with no longer logs in after the reset.
		assertFalse(logsIn(tel, "pw"));

		login.findViewById(R.id.confirmed_btn).performClick();
		StandIn.until(login::isFinishing); // after the chat login too
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		GlobalValue gc = GlobalValue.getInstance();
		assertEquals(id, gc.userId);
		assertEquals(tel, gc.me.tel);
		// the chat login succeeded: its account was kept for the chat services
		assertEquals("s" + tel, RuntimeEnvironment.getApplication().getSharedPreferences("LoginConfig", 0).getString("username", ""));
		xc.disConnect();
	}

	@Test
	public void aPasswordTheServerRefusesIsNotHandedToTheLoginScreen() throws Exception {
		// Only the API server is needed, because this flow never reaches the chat login.
		ApiServer.ensureStarted();
		String tel = StandIn.tel(); // no account has this number
		LoginActivity login = loginFromOrdersTab();
		ModifyPwdActivity modify = newPassword(login, tel);
		// A fixed wait gives the refusal time to arrive; idling then runs the handler it posted.
		Thread.sleep(1000); // the server's refusal
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(modify.isFinishing());
		assertNull(shadowOf(modify).getResultIntent());
	}

	@Test
	public void aMissingFieldOrAWrongPasswordKeepsTheGuestOnTheLoginScreen() throws Exception {
		String tel = StandIn.tel();
		StandIn.register(tel);
		final LoginActivity login = loginFromOrdersTab();
		type(login, R.id.user_tel, tel);
		login.findViewById(R.id.confirmed_btn).performClick();
		assertEquals("请填写手机号码和密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.user_pwd, "wrong");
		login.findViewById(R.id.confirmed_btn).performClick();
		StandIn.until(() -> "登录失败，请确认账号或者密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// No activity was started and userId is still 0, so the guest stays on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, GlobalValue.getInstance().userId);
	}

	@Test
	public void aWrongSmsCodeGoesNoFurther() throws Exception {
		String tel = StandIn.tel();
		LoginActivity login = loginFromOrdersTab();
		login.findViewById(R.id.forgetpwd_btn).performClick();
		Intent toModify = shadowOf(login).getNextStartedActivityForResult().intent;
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, toModify).setup().get();
		type(modify, R.id.user_tel, tel);
		String code = smsCode(modify, tel);
		// Uses a code that always differs from the real one: 0001 when the real code is 0000,
		// otherwise 0000.
		type(modify, R.id.user_verify, code.equals("0000") ? "0001" : "0000");
		modify.findViewById(R.id.confirmed_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// the last screen started is still the code screen itself: no password screen
		assertEquals(ModifyPwdActivity.class.getName(), shadowOf(modify).peekNextStartedActivity().getComponent().getClassName());
		assertFalse(modify.isFinishing());
	}
}
