/*
 * Checks UserFeedbackActivity in two steps. Submitting an empty text is refused with a toast and
 * the screen stays open. Submitting real text closes the screen with a thank-you toast.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

	@Test
	public void feedbackIsSentToTheServerAndTheScreenCloses() throws Exception {
		ApiServer.ensureStarted();
		// userId is set to 1 before the screen is built.
		GlobalValue.getInstance().userId = 1;
		UserFeedbackActivity a = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();

		a.findViewById(R.id.right_btn).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		// The refusal happens without finishing, so the same screen is used for the second submit.
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.et_user_feedback)).setText("希望晚上也能找到人修水管");
		a.findViewById(R.id.right_btn).performClick();
		// Polls at most 200 times, 20 ms apart, which is about four seconds. Each pass runs the
		// main looper so that work queued on the main thread can finish the activity.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}
}
