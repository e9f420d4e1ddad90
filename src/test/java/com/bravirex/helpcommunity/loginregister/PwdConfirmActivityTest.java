/*
 * Opens PwdConfirmActivity with a "request" extra of 2000. Mismatched passwords must show a toast
 * and keep the screen open. Matching ones must finish it with result code 2000 and the password in
 * "pwd". The bar's back button must close it.
 */
package com.bravirex.helpcommunity.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PwdConfirmActivityTest {

	private static PwdConfirmActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PwdConfirmActivity.class);
		// The activity sends this extra back as its result code, as the first test checks with
		// 2000.
		i.putExtra("request", 2000);
		return Robolectric.buildActivity(PwdConfirmActivity.class, i).setup().get();
	}

	private static void submit(PwdConfirmActivity a, String pwd, String again) {
		((EditText) a.findViewById(R.id.user_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.user_pwd_repeate)).setText(again);
		a.findViewById(R.id.confirmed_btn).performClick();
	}

	@Test
	public void matchingPasswordsGoBackUnderTheRequestCode() {
		PwdConfirmActivity a = open();
		assertEquals("设置密码", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		// The two entries differ only in their last character.
		submit(a, "abc123", "abc124");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		submit(a, "abc123", "abc123");
		assertTrue(a.isFinishing());
		assertEquals(2000, shadowOf(a).getResultCode());
		// The confirmed password travels back in the result intent under "pwd".
		assertEquals("abc123", shadowOf(a).getResultIntent().getStringExtra("pwd"));
	}

	@Test
	public void theBarsBackButtonCloses() {
		PwdConfirmActivity a = open();
		a.findViewById(R.id.back_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
