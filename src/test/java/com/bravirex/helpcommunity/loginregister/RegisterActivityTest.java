/*
 * Drives RegisterActivity under Robolectric through the phone field, the SMS code, the password
 * screen and the chat login, and checks where each button sends the user. open builds the screen
 * with MainActivity.class as its "activity" extra. smsCode captures the code that is printed to
 * System.out. until polls while draining the main looper, so answers posted back to the main
 * thread get run. The first test needs ApiServer and ProsodyServer running, and its second half
 * relies on the number its first half registered.
 */
package com.bravirex.helpcommunity.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.XmppClient;
import com.bravirex.helpcommunity.im.ProsodyServer;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Every screen gets MainActivity.class under "activity", which is the extra the back test
	 * expects to be passed on to LoginActivity.
	 */
	private static RegisterActivity open(String tel) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		i.putExtra("activity", MainActivity.class);
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.user_tel)).setText(tel);
		return a;
	}

	/**
	 * Polls at most 1000 times, 20 ms apart (about 20 s), idling the main looper each round. On
	 * timeout it returns quietly, so callers assert the condition again afterwards.
	 */
	private static void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Asks for the SMS code and reads it from what the SMS stand-in prints. */
	private static String smsCode(RegisterActivity a, String tel) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer at once. The finally block restores
		// the console even if waiting throws.
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			a.findViewById(R.id.getverify_btn).performClick();
			until(() -> sms.toString().contains(tel + ": "));
		} finally {
			System.setOut(out);
		}
		// (?s) lets .* span lines, and the four digits after "<tel>: " replace the whole text. For
		// example, output ending "13512345678: 0427" yields "0427". With no match, the full output
		// comes back unchanged.
		return sms.toString().replaceAll("(?s).*" + tel + ": (\\d{4}).*", "$1");
	}

	@Test
	public void aNewNumberIsRegisteredAndLoggedInAndCannotRegisterTwice() throws Exception {
		ApiServer.ensureStarted();
		ProsodyServer.ensureStarted();
		XmppClient.getInstance().disConnect();
		GlobalValue gc = GlobalValue.getInstance();
		// Starting at 0 means the later check that userId is above 0 shows that registration set
		// it.
		gc.userId = 0;
		// Gives a number not used by earlier runs. The remainder keeps no leading zeros: remainder
		// 23456789 gives 13523456789, but a smaller remainder gives a shorter number.
		String tel = "135" + System.nanoTime() % 100000000;

		RegisterActivity a = open(tel);
		((EditText) a.findViewById(R.id.user_verify)).setText(smsCode(a, tel));
		a.findViewById(R.id.confirmed_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent toPwd = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PwdConfirmActivity.class.getName(), toPwd.getComponent().getClassName());
		assertEquals(2000, toPwd.getIntExtra("request", 0));
		// Answers the password screen's request 2000 with pwd abc123, as that screen would on
		// confirming.
		shadowOf(a).receiveResult(toPwd, 2000, new Intent().putExtra("pwd", "abc123"));

		// the screen moves on only once the chat login has succeeded
		until(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gc.userId > 0);
		assertEquals(tel, gc.me.tel);
		assertTrue(gc.me.xmpp_uid.endsWith("@helpserver"));
		XmppClient.getInstance().disConnect();

		// Registers the same number again: asking for a code must now be refused with a toast, and
		// the screen must stay open.
		RegisterActivity again = open(tel);
		again.findViewById(R.id.getverify_btn).performClick();
		until(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void aGuestOnATabThatNeedsLoginReachesQuickRegisterWhichKnowsWhereToReturn() {
		GlobalValue.getInstance().userId = 0;
		// Stored before MainActivity is built, so the setting is in place when the activity sets
		// up.
		RuntimeEnvironment.getApplication().getSharedPreferences("HelpcommunityMain", 0).edit().putBoolean("isShowTeach", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_notify).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.quickreg_btn).performClick();
		assertTrue(login.isFinishing());
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(MainActivity.class, register.getSerializableExtra("activity"));
	}

	@Test
	public void backReturnsToLoginWithTheSameExtras() {
		RegisterActivity a = open("");
		a.findViewById(R.id.back_btn).performClick();
		assertTrue(a.isFinishing());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(MainActivity.class, login.getSerializableExtra("activity"));
	}
}
