/*
 * Drives the Me tab of MainActivity under Robolectric. home() saves the current GlobalValue,
 * builds MainActivity and switches to the Me tab. edit() taps an avatar, takes the intent the tab
 * started for a result and builds SetPersonMsgActivity from it. back() then passes that screen's
 * result code and intent to the tab through receiveResult. The first test edits the consumer side,
 * then the provider side, checks the views and GlobalValue.me, and logs out. The second test
 * checks that a guest's avatar and feedback rows lead to login.
 */
package com.bravirex.helpcommunity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.SetPersonMsgActivity;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Me tab ▸ avatar ▸ SetPersonMsgActivity and back, on both sides of the Me tab; log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	private static MainActivity home() {
		Application app = RuntimeEnvironment.getApplication();
		// Persists whatever user the test has set in GlobalValue before MainActivity is built, so
		// the activity starts from that state.
		GlobalValue.getInstance().saveToLocal(app);
		// The isShowTeach flag is committed before setup so that MainActivity's start already sees
		// it set.
		app.getSharedPreferences("HelpcommunityMain", 0).edit().putBoolean("isShowTeach", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_me).performClick();
		// Runs the work that the tab switch posted to the main looper, so the Me views exist
		// before they are read.
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Taps the avatar and opens the edit screen from the intent the tab sent. */
	private static SetPersonMsgActivity edit(MainActivity main, int avatar) {
		main.findViewById(avatar).performClick();
		// getNextStartedActivityForResult takes the queued intent, and the same intent object
		// becomes the edit screen's own intent, which back() reuses as the request.
		Intent toEdit = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SetPersonMsgActivity.class, toEdit).setup().get();
	}

	/** Hands the edit screen's result to the tab that opened it. */
	private static void back(MainActivity main, SetPersonMsgActivity a) {
		// receiveResult looks up the request by this intent, so it must be the exact one the tab
		// started for a result.
		Intent toEdit = a.getIntent();
		shadowOf(main).receiveResult(toEdit, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void editsShowOnBothMeTabsAndLoggingOutLeavesAGuestHome() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		StandIn.logIn("小张");
		gc.me.xmpp_uid = "";
		MainActivity main = home();
		assertEquals("小张", text(main, R.id.tv_person_name));

		SetPersonMsgActivity a = edit(main, R.id.iv_person_pic);
		a.findViewById(R.id.set_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_sex_dialog_detail2).performClick();
		a.findViewById(R.id.back_btn).performClick();
		back(main, a);
		// The second choice in the sex dialog shows the female icon and hides the male one.
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_person_female).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.img_person_male).getVisibility());

		main.findViewById(R.id.btn_person_server).performClick();
		ShadowLooper.idleMainLooper();
		SetPersonMsgActivity b = edit(main, R.id.iv_person_server_pic);
		StandIn.callsDone();// the user info replies still on their way would replace the edited name
		b.findViewById(R.id.set_name).performClick();
		// Answers the name screen that set_name opened without building it: result code 0 and a
		// personName extra.
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, 0, new Intent().putExtra("personName", "张师傅"));
		b.findViewById(R.id.back_btn).performClick();
		back(main, b);
		assertEquals("张师傅", text(main, R.id.tv_person_server_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_person_server_female).getVisibility());
		// The edits must also reach the shared GlobalValue.me, where the female choice made
		// earlier is stored as sex 1.
		StandIn.until(() -> "张师傅".equals(gc.me.name) && gc.me.sex == 1);

		SetPersonMsgActivity c = edit(main, R.id.iv_person_server_pic);
		c.findViewById(R.id.btn_exit).performClick();
		// Logging out starts a plain activity, not for a result; it is built as a new MainActivity
		// to check the guest view.
		MainActivity guest = Robolectric.buildActivity(MainActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		guest.findViewById(R.id.ll_me).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("未登录", text(guest, R.id.tv_person_name));
	}

	@Test
	public void aGuestsAvatarAndFeedbackRowsAskToLogInAndComeBackHome() {
		// A userId of 0 is how these tests make the user a guest.
		GlobalValue.getInstance().userId = 0;
		for (int row : new int[] { R.id.iv_person_pic, R.id.person_user_feedback }) {
			// Each row gets a fresh home, because the tap finishes the activity.
			MainActivity main = home();
			main.findViewById(row).performClick();
			assertTrue(main.isFinishing());
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// The login intent carries MainActivity.class under "activity", and the test name
			// expects the user to come back home.
			assertEquals(MainActivity.class, login.getSerializableExtra("activity"));
		}
	}
}
