/*
 * Tests the provider side of the Me tab (MsgServerFragment). providerSide() switches to the Me tab
 * and then to the provider side. It waits until the balance text matches, which is the sign that
 * the user answer has been shown. The first test changes the open state, the shop type, the order
 * toggle and the distance, and pauses the activity to save. It polls ApiClent.getUserInfo until
 * the server has the distance. It then starts again from a bare UserModel, so every value shown
 * must come from the server. The other tests cover a guest and answers that arrive after both Me
 * tabs are left.
 */
package com.bravirex.helpcommunity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 17: Me ▸ 切换 to the provider side (MsgServerFragment): open/rest, shop, distance. */
@RunWith(RobolectricTestRunner.class)
public class ProviderSettingsTest {

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Me ▸ 切换: MsgServerFragment once its user answer is in (the balance is shown). */
	private static void providerSide(final MainActivity main, final String balance) throws Exception {
		main.findViewById(R.id.ll_me).performClick();
		// btn_person_server only exists once the Me fragment's view is inflated, so it is polled
		// rather than read at once.
		StandIn.until(() -> main.findViewById(R.id.btn_person_server) != null);
		main.findViewById(R.id.btn_person_server).performClick();
		// The null check covers the period before the provider view is attached, and the balance
		// text must equal the expected string exactly.
		StandIn.until(() -> main.findViewById(R.id.tv_money_value) != null && text(main, R.id.tv_money_value).equals(balance));
	}

	private static void choose(MainActivity main, int row, int button) {
		main.findViewById(row).performClick();
		// The latest dialog is the one the row click just opened. In both dialogs used here,
		// dialogPickPhoto is the choice named in the trailing comments.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void settingsAreSavedWhenLeftAndShownAgainFromTheServer() throws Exception {
		int me = StandIn.logIn("师傅");
		GlobalValue gc = GlobalValue.getInstance();
		gc.me.xmpp_uid = "";
		// Saved so the MainActivity built next starts as this logged-in user.
		gc.saveToLocal(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		// A logged-in user's balance reads "0.0 元", while a guest's reads "0 元".
		providerSide(main, "0.0 元");
		assertEquals("开工干活", text(main, R.id.tv_person_server_business_state_value));
		assertEquals("个人", text(main, R.id.tv_person_server_businessID_value));
		assertEquals("10.0 km", text(main, R.id.tv_set_distance));

		choose(main, R.id.person_server_business_state, R.id.dialogPickPhoto); // 歇一歇
		choose(main, R.id.person_server_businessID, R.id.dialogPickPhoto); // 商铺
		((ToggleButton) main.findViewById(R.id.tb_server_order)).setChecked(false);
		((SeekBar) main.findViewById(R.id.seekbar_set_distance1)).setProgress(45);
		// Progress 45 shows as 5.5 km. Further down it is stored on the server as serverDistance
		// 5500, which is a thousand times the figure shown.
		assertEquals("5.5 km", text(main, R.id.tv_set_distance));
		// Choosing the shop type makes the business verify icon visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_person_server_verify_business).getVisibility());
		controller.pause(); // leaving the screen saves

		StandIn.Answer got = new StandIn.Answer();
		// Each poll uses a new Answer, so that an earlier reply is never read again as the current
		// one.
		StandIn.until(() -> {
			StandIn.Answer a = new StandIn.Answer();
			ApiClent.getUserInfo(PostParams.getUserInfoPosts(me), a);
			return a.model(0, UserModel.class).serverDistance == 5500;
		});
		// One more fetch after polling reads the other saved fields from the same record.
		ApiClent.getUserInfo(PostParams.getUserInfoPosts(me), got);
		UserModel saved = got.model(0, UserModel.class);
		// Rest maps to isOpen 0, shop to isBusiness 1, and the unchecked order toggle to
		// isAcceptCustom 0.
		assertEquals(0, saved.business.isOpen);
		assertEquals(1, saved.business.isBusiness);
		assertEquals(0, saved.business.isAcceptCustom);

		// another start of the app with none of this in its saved state: the server's answer shows it
		gc.me = new UserModel();
		// Only the id and name are set, so every business field is at its default until the server
		// answers.
		gc.me.id = me;
		gc.me.name = "师傅";
		gc.me.xmpp_uid = "";
		gc.saveToLocal(RuntimeEnvironment.getApplication());
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		providerSide(again, "0.0 元");
		again.findViewById(R.id.btn_person_need).performClick(); // back to the consumer side and over again
		StandIn.until(() -> again.findViewById(R.id.btn_person_server) != null);
		providerSide(again, "0.0 元");
		// These values can only have come from the server, because gc.me was rebuilt without them.
		assertEquals("歇一歇", text(again, R.id.tv_person_server_business_state_value));
		assertEquals("商铺", text(again, R.id.tv_person_server_businessID_value));
		assertFalse(((ToggleButton) again.findViewById(R.id.tb_server_order)).isChecked());
		assertEquals("5.5 km", text(again, R.id.tv_set_distance));
		assertEquals(45, ((SeekBar) again.findViewById(R.id.seekbar_set_distance1)).getProgress());
	}

	@Test
	public void aGuestSeesNoProfileAndIsSentToLoginForTheBalance() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		// Guest: userId 0 and an empty UserModel, saved before the activity is built.
		gc.userId = 0;
		gc.me = new UserModel();
		gc.saveToLocal(RuntimeEnvironment.getApplication());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		providerSide(main, "0 元");
		assertEquals("未登录", text(main, R.id.tv_person_server_name));
		assertEquals(View.GONE, main.findViewById(R.id.img_person_server_verify_personal).getVisibility());
		// As a guest, tapping the balance row finishes MainActivity and starts LoginActivity.
		main.findViewById(R.id.rl_money).performClick();
		assertTrue(main.isFinishing());
		assertEquals(com.bravirex.helpcommunity.loginregister.LoginActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answersThatComeAfterBothMeTabsAreLeftAreLetBe() throws Exception {
		StandIn.logIn("师傅");
		GlobalValue gc = GlobalValue.getInstance();
		gc.me.xmpp_uid = "";
		gc.saveToLocal(RuntimeEnvironment.getApplication());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// StandIn.lateAnswers runs the block, and the test expects it to report nothing for the
		// requests the Me tabs made before they were left.
		assertEquals(Collections.emptyList(), StandIn.lateAnswers(false, () -> {
			main.findViewById(R.id.ll_me).performClick();
			ShadowLooper.idleMainLooper();// asks for the collections
			main.findViewById(R.id.btn_person_server).performClick();
			ShadowLooper.idleMainLooper();// asks for the user
			// Switching to the home tab leaves both Me tabs while their requests may still be
			// pending.
			main.findViewById(R.id.ll_home).performClick();
			ShadowLooper.idleMainLooper();
			return null;
		}));
	}
}
