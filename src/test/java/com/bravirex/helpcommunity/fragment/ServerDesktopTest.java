/*
 * Tests offering a skill from the server desktop and from the Find tab, using shared helpers from
 * ConsumerDesktopTest. Each screen is built from the intent the previous one started for a result:
 * MainActivity, then CategoryActivity, then SkillInputActivity, which in turn opens
 * TimeRangeActivity and the album. hand() then passes each result back up in reverse order. The
 * tests check the desk's tile texts, the skill and tile records read back from the server, and the
 * intents that the tile's pen and the tile itself start. Further cases cover a stopped
 * MainActivity, a guest, and a skill that is given up.
 */
package com.bravirex.helpcommunity.fragment;

import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.openCategory;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.openMain;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.tap;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.texts;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.treeLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.CategoryActivity;
import com.bravirex.helpcommunity.activity.NeedListActivity;
import com.bravirex.helpcommunity.activity.SkillInputActivity;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.activity.TimeRangeActivity;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: offering a skill from the server desktop or the Find tab; the tile leads to its needs. */
@RunWith(RobolectricTestRunner.class)
public class ServerDesktopTest {

	/** Home ▸ 切换卖家: the server desktop's grid. */
	private static AdapterView<?> serverDesk(final MainActivity main) throws Exception {
		// right_btn belongs to whichever fragment is in fragmentRoot at that moment; here that is
		// the consumer desktop, and the button switches sides.
		main.getFragmentManager().findFragmentById(R.id.fragmentRoot).getView().findViewById(R.id.right_btn).performClick();
		// The fragment swap is not read at once; it is polled until MainFragmentServer is in
		// place.
		StandIn.until(() -> main.getFragmentManager().findFragmentById(R.id.fragmentRoot) instanceof MainFragmentServer);
		// The returned grid is kept by the tests and read again after the results arrive, so the
		// same view must still be the one showing the tiles.
		return (AdapterView<?>) main.getFragmentManager().findFragmentById(R.id.fragmentRoot).getView().findViewById(R.id.helpYouDesktop);
	}

	/** CategoryActivity as the intent opens it, with 维修安装 ▸ 家电维修 picked: the SkillInputActivity it opens. */
	private static SkillInputActivity pickFixing(CategoryActivity category) {
		tap((AdapterView<?>) category.findViewById(R.id.firstClass), R.id.tv, R.id.tv, "维修安装");
		tap((AdapterView<?>) category.findViewById(R.id.secondClass), R.id.subcategory_text, 0, "家电维修");
		// Picking the second-level item makes the category screen start SkillInputActivity for a
		// result, and that intent is used to build it.
		return Robolectric.buildActivity(SkillInputActivity.class, shadowOf(category).getNextStartedActivityForResult().intent).setup().get();
	}

	private static void hand(Activity from, Activity to, Intent request) {
		// The request must be the intent that `to` started, because receiveResult matches the
		// request by that intent.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void anOfferedSkillBecomesAServerTileThatListsItsNeeds() throws Exception {
		int me = StandIn.logIn("师傅");
		// With no saved server categories, the desk starts with only the add tile.
		GlobalValue.getInstance().userServerCategories.clear();
		MainActivity main = openMain();
		AdapterView<?> desk = serverDesk(main);
		assertEquals(Arrays.asList("添加"), texts(desk, R.id.category_text));

		tap(desk, R.id.category_text, R.id.container, "添加");
		Intent toCategory = shadowOf(main).getNextStartedActivityForResult().intent;
		CategoryActivity category = openCategory(toCategory);
		final SkillInputActivity skill = pickFixing(category);
		((EditText) skill.findViewById(R.id.description)).setText("空调清洗");
		((EditText) skill.findViewById(R.id.edt_price)).setText("40");
		// 服务时间 ▸ TimeRangeActivity (09:00 - 17:00 as it opens)
		skill.findViewById(R.id.rl_server_time).performClick();
		// TimeRangeActivity is confirmed with right_btn unchanged, so its opening range is what
		// reaches the server.
		Intent toTime = shadowOf(skill).getNextStartedActivityForResult().intent;
		TimeRangeActivity time = Robolectric.buildActivity(TimeRangeActivity.class, toTime).setup().get();
		time.findViewById(R.id.right_btn).performClick();
		hand(time, skill, toTime);
		// a photo from the album (ChooseActivity answers "listpath")
		AdapterView<?> photos = (AdapterView<?>) skill.findViewById(R.id.gridview_imags);
		// Builds the first cell of the photo grid directly through the adapter and taps its image,
		// which opens the photo dialog.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.image_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPickPhoto).performClick();
		Intent toAlbum = shadowOf(skill).getNextStartedActivityForResult().intent;
		// Writes a real 8×8 RGB PNG into the cache directory with ImageIO, so the "listpath" entry
		// points to a readable image.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "aircon.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(skill).receiveResult(toAlbum, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("listpath", new ArrayList<String>(Arrays.asList(png.getPath()))));
		// Submitting waits on the server, so the test polls until the screen finishes instead of
		// checking at once.
		skill.findViewById(R.id.button1_1).performClick();
		StandIn.until(() -> skill.isFinishing());
		// Results go back in order: skill input to category, then category to main, each paired
		// with its own request intent.
		hand(skill, category, skill.getIntent());
		hand(category, main, toCategory);
		// Once a skill exists, the desk shows its tile followed by the add, remove and edit tiles.
		assertEquals(Arrays.asList("家电维修", "添加", "删减", "编辑"), texts(desk, R.id.category_text));

		// The skill's result intent carries the new skill's id, which is used to read both server
		// records.
		int skillId = shadowOf(skill).getResultIntent().getIntExtra("skillId", 0);
		StandIn.Answer got = new StandIn.Answer();
		ApiClent.getUserSkillById(PostParams.getUserSkillByIdPosts(me, skillId), got);
		SkillModel stored = got.model(0, SkillModel.class);
		assertEquals("09:00 - 17:00", stored.serverTime);
		// The stored photo is a server URL ending in /pics/ and digits; the assertion message
		// shows the actual value if it does not match.
		assertTrue(stored.pics.get(0), stored.pics.get(0).matches("http://.*/pics/\\d+"));
		StandIn.Answer tiles = new StandIn.Answer();
		ApiClent.getUserCategory(PostParams.getUserCategoryPosts(me), tiles);
		// The user's first category record points at the new skill.
		assertEquals(skillId, tiles.model(0, UserCategory.class).skillId);

		// 编辑 ▸ the tile's pen opens the skill; the tile itself lists the needs for it
		tap(desk, R.id.category_text, R.id.container, "编辑");
		// In edit mode the tile's pen starts SkillInputActivity, not for a result, and carries the
		// skill's id.
		tap(desk, R.id.category_text, R.id.img_item_edit, "家电维修");
		Intent toEdit = shadowOf(main).getNextStartedActivity();
		assertEquals(SkillInputActivity.class.getName(), toEdit.getComponent().getClassName());
		assertEquals(skillId, toEdit.getIntExtra("skillId", 0));
		// 返回 leaves edit mode, so the next tap on the tile opens its needs instead.
		tap(desk, R.id.category_text, R.id.container, "返回");
		tap(desk, R.id.category_text, R.id.container, "家电维修");
		Intent toNeeds = shadowOf(main).getNextStartedActivity();
		assertEquals(NeedListActivity.class.getName(), toNeeds.getComponent().getClassName());
		assertEquals(skillId, toNeeds.getIntExtra("skillId", 0));
		assertEquals(202, ((SkillCategoryModel) toNeeds.getSerializableExtra("category")).id);
		// Builds NeedListActivity from that intent to check that it sets up with these extras.
		Robolectric.buildActivity(NeedListActivity.class, toNeeds).setup();
	}

	@Test
	public void theFindTabHandsTheOfferedSkillToTheServerDesktop() throws Exception {
		StandIn.logIn("师傅");
		GlobalValue.getInstance().userServerCategories.clear();
		GlobalValue.getInstance().me.xmpp_uid = "";
		GlobalValue.getInstance().saveToLocal(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> controller = treeLoaded(() -> Robolectric.buildActivity(MainActivity.class).setup());
		MainActivity main = controller.get();
		AdapterView<?> desk = serverDesk(main);

		// The Find tab starts CategoryActivity for a result with isServer set to true.
		main.findViewById(R.id.ll_nearby).performClick();
		Intent toCategory = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(toCategory.getBooleanExtra("isServer", false));
		// Stops MainActivity, as happens when another screen covers it, before the category screen
		// is used.
		controller.pause().stop();
		CategoryActivity category = openCategory(toCategory);
		final SkillInputActivity skill = pickFixing(category);
		((EditText) skill.findViewById(R.id.description)).setText("修洗衣机");
		((android.widget.RadioButton) skill.findViewById(R.id.price_meet)).setChecked(true);
		((android.widget.TextView) skill.findViewById(R.id.time_choose)).setText("08:00 - 12:00");
		// button1_1 submits the skill, and the screen finishes only after the server has answered.
		skill.findViewById(R.id.button1_1).performClick();
		StandIn.until(() -> skill.isFinishing());
		hand(skill, category, skill.getIntent());
		// The category screen passes result code 1009 on to MainActivity.
		assertEquals(1009, shadowOf(category).getResultCode());
		// the result reaches the stopped MainActivity before it starts again, as Android delivers it
		// to an app targeting API 22 (the manifest's); MainFragmentServer.onStart then adds the tile
		hand(category, main, toCategory);
		// The tile is only checked after restart and resume, because adding it happens in
		// MainFragmentServer.onStart.
		controller.restart().resume();
		assertEquals(Arrays.asList("家电维修", "添加", "删减", "编辑"), texts(desk, R.id.category_text));
		// main.skillId reads 0 after the tile has been added.
		assertEquals(0, main.skillId);
	}

	@Test
	public void aGuestIsSentToLoginAndAGivenUpSkillAddsNoTile() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		gc.userId = 0;
		gc.me = new UserModel();
		gc.userServerCategories.clear();
		MainActivity guest = openMain();
		// A guest tapping the add tile is sent to login, and MainActivity finishes.
		tap(serverDesk(guest), R.id.category_text, R.id.container, "添加");
		assertTrue(guest.isFinishing());
		Intent toLogin = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(MainActivity.class, toLogin.getSerializableExtra("activity"));

		StandIn.logIn("师傅");
		// Clears the categories again for the new user, so the desk again shows only the add tile.
		gc.userServerCategories.clear();
		MainActivity main = openMain();
		AdapterView<?> desk = serverDesk(main);
		tap(desk, R.id.category_text, R.id.container, "添加");
		Intent toCategory = shadowOf(main).getNextStartedActivityForResult().intent;
		CategoryActivity category = openCategory(toCategory);
		SkillInputActivity skill = pickFixing(category);
		// Backing out of the skill screen finishes it. The category screen stays open and the desk
		// gets no tile.
		skill.onBackPressed();
		assertTrue(skill.isFinishing());
		hand(skill, category, skill.getIntent());
		assertFalse(category.isFinishing());
		assertEquals(Arrays.asList("添加"), texts(desk, R.id.category_text));
	}
}
