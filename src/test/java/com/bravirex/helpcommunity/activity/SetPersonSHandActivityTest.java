/*
 * Walks the second-hand settings from the Me tab of MainActivity and back. The test turns
 * receiving off, changes the distance and picks categories, then checks the Me tab's label, the
 * "person_SHand" preferences and a second visit. Robolectric only records started activities, so
 * open() builds SetPersonSHandActivity from the intent that MainActivity recorded, and the
 * category picker is built the same way, with its result forwarded by hand. The user is logged out
 * and that state is saved locally before MainActivity is built.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.fragment.MsgFragment;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SetPersonSHandActivityTest {

	/**
	 * Taps the second-hand row on the Me tab and builds the settings screen from the intent the
	 * tap started, with its whole lifecycle set up.
	 */
	private static SetPersonSHandActivity open(MainActivity main) {
		main.findViewById(R.id.person_second_hand).performClick();
		return Robolectric.buildActivity(SetPersonSHandActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void receivingIsSwitchedOffFromTheMeTabAndDistanceAndCategoriesAreKept() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		gc.userId = 0;
		gc.me.name = "";
		// Clearing the cached categories means the later wait can only end on categories loaded
		// from the server.
		gc.shandCategories.clear();
		ApiServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		// saveToLocal writes this logged-out state into the app's preferences before MainActivity
		// is built.
		gc.saveToLocal(app);
		app.getSharedPreferences("HelpcommunityMain", 0).edit().putBoolean("isShowTeach", true).commit();
		// isSHandModify is static and keeps its value across activities, so it is set to false
		// before the home screen starts.
		MsgFragment.isSHandModify = false;
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		// At least three categories are needed, because rows 0 and 2 are tapped later.
		StandIn.until(() -> gc.shandCategories.size() > 2); // the home tab loads the server's categories
		main.findViewById(R.id.ll_me).performClick();
		// Running the main looper completes the tab switch before the label is read.
		ShadowLooper.idleMainLooper();
		TextView state = (TextView) main.findViewById(R.id.tv_person_second_hand_value);
		assertEquals("接收", state.getText().toString());

		// first visit: receiving is on, within 10 km
		SetPersonSHandActivity a = open(main);
		ToggleButton receive = (ToggleButton) a.findViewById(R.id.tb_setSHand_togbtn);
		assertTrue(receive.isChecked());
		// The label shows the seek bar's progress divided by ten: progress 35 reads "3.5 km", and
		// the first visit's "10.0 km" matches progress 100.
		assertEquals("10.0 km", ((TextView) a.findViewById(R.id.tv_SHand_set_distance)).getText().toString());
		((SeekBar) a.findViewById(R.id.seekbar_SHand_set_distance)).setProgress(35);
		assertEquals("3.5 km", ((TextView) a.findViewById(R.id.tv_SHand_set_distance)).getText().toString());
		a.findViewById(R.id.person_SHand_category).performClick();
		Intent toCategories = shadowOf(a).getNextStartedActivityForResult().intent;
		SecondHandCategoryRecActivity pick = Robolectric.buildActivity(SecondHandCategoryRecActivity.class, toCategories).setup().get();
		ListView rows = (ListView) pick.findViewById(R.id.categoryList);
		// The picker shows one row per entry in gc.shandCategories.
		assertEquals(gc.shandCategories.size(), rows.getAdapter().getCount());
		rows.getAdapter().getView(0, null, rows).performClick();
		rows.getAdapter().getView(2, null, rows).performClick();
		pick.findViewById(R.id.btn_confirm).performClick();
		// Forwards the picker's result code and intent to the settings screen, because the two
		// activities were built separately and nothing links them.
		shadowOf(a).receiveResult(toCategories, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		receive.performClick();
		assertFalse(receive.isChecked());
		// With receiving off, the distance and category block is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.layout_set_SHand).getVisibility());
		a.findViewById(R.id.iv_person_setSHand_back).performClick();
		assertTrue(a.isFinishing());

		// back on the Me tab
		home.pause().stop().restart().resume();
		assertEquals("不接收", state.getText().toString());
		SharedPreferences saved = app.getSharedPreferences("person_SHand", 0);
		// The preference keeps the raw progress 35, not the 3.5 km shown on screen.
		assertEquals(35, saved.getInt("SHandDistance", 0));
		// The categories are kept as one comma-joined string, "0,2" for the rows tapped at
		// positions 0 and 2.
		assertEquals("0,2", saved.getString("SHandCategoryIds", ""));

		// the next visit shows what was saved
		SetPersonSHandActivity again = open(main);
		// A new instance of the screen restores receiving off and the hidden block from what was
		// saved.
		assertFalse(((ToggleButton) again.findViewById(R.id.tb_setSHand_togbtn)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.layout_set_SHand).getVisibility());
	}
}
