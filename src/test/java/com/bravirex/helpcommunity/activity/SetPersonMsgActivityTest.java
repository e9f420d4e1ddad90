/*
 * Drives the personal-info screen under Robolectric. One test edits the nickname and sex against
 * the server behind ApiServer.ensureStarted and checks what the back button reports. The other
 * taps exit and checks that the login state in GlobalValue and its preferences is cleared. Both
 * tests seed the GlobalValue singleton before building the activity, and the first setup asserts
 * show the screen filling its labels from GlobalValue.me. Server answers come back on other
 * threads, so the first test waits with StandIn.until, which runs the main looper until its
 * condition holds.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SetPersonMsgActivityTest {

	@Test
	public void editsAreSavedAndBackReturnsNamePictureAndSex() throws Exception {
		ApiServer.ensureStarted();
		GlobalValue gc = GlobalValue.getInstance();
		String tel = StandIn.tel();
		// StandIn.register creates an account on the server for a fresh number and returns its id,
		// so later saves have a user to update.
		gc.userId = StandIn.register(tel);
		gc.me = new UserModel();
		gc.me.id = gc.userId;
		gc.me.tel = tel;
		gc.me.name = "小李";
		// Sex 0 is shown as "男", as the assertions after setup check.
		gc.me.sex = 0;

		SetPersonMsgActivity a = Robolectric.buildActivity(SetPersonMsgActivity.class).setup().get();
		assertEquals("小李", ((TextView) a.findViewById(R.id.tv_set_name)).getText().toString());
		assertEquals("男", ((TextView) a.findViewById(R.id.tv_set_sex)).getText().toString());
		assertEquals(tel, ((TextView) a.findViewById(R.id.tv_set_telephone)).getText().toString());

		// nickname from SetNameActivity, saved and read back from the server
		a.findViewById(R.id.set_name).performClick();
		// The click only records an intent started for a result and no second screen runs, so the
		// test answers it itself with receiveResult.
		Intent toName = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("小李", toName.getStringExtra("name"));
		// The reply carries result code 0 and the new name under "personName".
		shadowOf(a).receiveResult(toName, 0, new Intent().putExtra("personName", "李阿姨"));
		final UserModel before = gc.me;
		// The wait ends only when gc.me refers to a different object than before, so the name is
		// read from the object that replaced it, not from the old one.
		StandIn.until(() -> gc.me != before);
		assertEquals("李阿姨", gc.me.name);
		// sex from SetSexDialog
		a.findViewById(R.id.set_sex).performClick();
		// getLatestDialog returns the dialog that the sex row just opened.
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.set_sex_dialog_detail2).performClick();
		// The label changes as soon as the option is tapped, before any server answer.
		assertEquals("女", ((TextView) a.findViewById(R.id.tv_set_sex)).getText().toString());

		final UserModel named = gc.me;
		// The sex save replaces gc.me again; the name check that follows shows the earlier name
		// change survived it.
		StandIn.until(() -> gc.me != named);
		assertEquals(1, gc.me.sex);
		assertEquals("李阿姨", gc.me.name);

		a.findViewById(R.id.back_btn).performClick();
		assertTrue(a.isFinishing());
		// Back finishes with code 0, the value of Activity.RESULT_CANCELED, yet still fills the
		// result intent with the edited values.
		assertEquals(0, shadowOf(a).getResultCode());
		Intent back = shadowOf(a).getResultIntent();
		// No picture was chosen, so userPic comes back empty.
		assertEquals("", back.getStringExtra("userPic"));
		assertEquals("李阿姨", back.getStringExtra("userName"));
		assertEquals("女", back.getStringExtra("userSex"));
	}

	@Test
	public void exitLogsOutAndOpensTheHomeScreen() {
		GlobalValue gc = GlobalValue.getInstance();
		// No server is started in this test; the user exists only in GlobalValue.
		gc.userId = 42;
		gc.me = new UserModel();
		gc.me.id = 42;
		gc.me.name = "老王";
		// One position is added so the test can see exit empty userPositions.
		gc.userPositions.add(new PositionModel());
		SetPersonMsgActivity a = Robolectric.buildActivity(SetPersonMsgActivity.class).setup().get();

		a.findViewById(R.id.btn_exit).performClick();
		assertEquals(0, gc.userId);
		assertEquals("", gc.me.name);
		assertTrue(gc.userPositions.isEmpty());
		// The default of -1 tells a missing key apart from the 0 that exit stores.
		assertEquals(0, a.getSharedPreferences("GlobalValue", 0).getInt("userId", -1));
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes the start of MainActivity drop the activities above it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
		// Exit also leaves a result intent behind, and its userSex reads "男".
		assertEquals("男", shadowOf(a).getResultIntent().getStringExtra("userSex"));
	}
}
