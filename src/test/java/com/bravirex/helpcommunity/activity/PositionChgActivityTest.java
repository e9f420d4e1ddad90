/*
 * Exercises the address screens. PositionChgActivity lists gc.userPositions, PositionSetActivity
 * adds or edits one address from the device fix and a chosen community, and
 * PositionCommunityChgActivity picks that community. Every test starts from located(), which
 * leaves gc with one position and ten communities. Screens are chained by building each from the
 * Intent the previous one started and handing results back with receiveResult. stored() reads what
 * the backend holds, so a test can tell the local list apart from what was saved.
 */
package com.bravirex.helpcommunity.activity;

import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.tap;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PositionFound;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.baidu.location.BDLocation;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the address rows of the forms (PositionChg, PositionSet) and the community picker. */
@RunWith(RobolectricTestRunner.class)
public class PositionChgActivityTest {

	/** Logs in; the device fix then gives the user its first position and the nearby communities (as at start). */
	private static int located() throws Exception {
		int me = StandIn.logIn("师傅");
		final GlobalValue gc = GlobalValue.getInstance();
		// gc is emptied first, so the wait below can only succeed on what the fix delivers.
		gc.userPositions.clear();
		gc.communities.clear();
		gc.positionId = 0;
		new PositionFound(RuntimeEnvironment.getApplication()).startFound();
		// One position and ten communities is the state every test builds on; communities 0 and 1
		// are used below.
		StandIn.until(() -> gc.userPositions.size() == 1 && gc.communities.size() == 10);
		return me;
	}

	private static List<PositionModel> stored(int userId) throws Exception {
		StandIn.Answer got = new StandIn.Answer();
		ApiClent.getUserPositions(PostParams.getUserPositionsPosts(userId), got);
		List<PositionModel> out = new ArrayList<PositionModel>();
		// Each entry of the answer's data is parsed into a PositionModel in order, so the list
		// keeps the backend's order.
		for (int i = 0; i < got.data().length(); i++)
			out.add(got.model(i, PositionModel.class));
		return out;
	}

	private static PositionSetActivity add(PositionChgActivity chg) throws Exception {
		chg.findViewById(R.id.add_entry).performClick();
		// The add entry starts PositionSet for a result, and the returned screen is built from
		// that Intent.
		return Robolectric.buildActivity(PositionSetActivity.class, shadowOf(chg).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Adds an address in the first nearby community through PositionSet. */
	private static void add(PositionChgActivity chg, String text) throws Exception {
		PositionSetActivity set = add(chg);
		final EditText address = (EditText) set.findViewById(R.id.position_edit);
		StandIn.until(() -> address.getText().length() > 0); // the device's fix
		set.findViewById(R.id.set_communicate).performClick();
		// 1013 is the code PositionCommunityChg finishes with, as a later test asserts. Community
		// 0 is handed back as if it had been picked.
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, 1013,
				new Intent().putExtra("community", GlobalValue.getInstance().communities.get(0)));
		address.setText(text);
		set.findViewById(R.id.right_btn).performClick();
		// PositionSet's result goes back to the list by hand.
		shadowOf(chg).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
	}

	@Test
	public void aNewAddressInACommunityIsSavedAndUsedByTheForm() throws Exception {
		int me = located();
		SkillCategoryModel c = new SkillCategoryModel();
		c.id = 202;
		final SkillInputActivity form = Robolectric.buildActivity(SkillInputActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SkillInputActivity.class).putExtra("category", c)).setup().get();
		// rl_server_location starts PositionChg for a result. Its Intent is kept to hand the
		// choice back to the form.
		form.findViewById(R.id.rl_server_location).performClick();
		Intent toChg = shadowOf(form).getNextStartedActivityForResult().intent;
		final PositionChgActivity chg = Robolectric.buildActivity(PositionChgActivity.class, toChg).setup().get();

		final PositionSetActivity set = add(chg);
		final EditText address = (EditText) set.findViewById(R.id.position_edit);
		StandIn.until(() -> address.getText().toString().equals("上海市黄浦区南京东路100号")); // the device's fix
		set.findViewById(R.id.set_communicate).performClick();
		Intent toCommunity = shadowOf(set).getNextStartedActivityForResult().intent;
		PositionCommunityChgActivity pick = Robolectric.buildActivity(PositionCommunityChgActivity.class, toCommunity).setup().get();
		ListView communities = (ListView) pick.findViewById(R.id.listView1);
		assertEquals("梧桐苑", texts(communities, R.id.communicate_text).get(0)); // no 不限 here
		tap(communities, R.id.communicate_text, 0, "滨江花园");
		shadowOf(set).receiveResult(toCommunity, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		address.setText("陆家嘴环路17弄3号");
		set.findViewById(R.id.right_btn).performClick();
		shadowOf(chg).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		ListView rows = (ListView) chg.findViewById(R.id.positions_list);
		// The new address is appended after the one from the fix.
		assertEquals(Arrays.asList("上海市黄浦区南京东路100号", "陆家嘴环路17弄3号"), texts(rows, R.id.position_text));

		tap(rows, R.id.position_text, 0, "陆家嘴环路17弄3号");
		// Choosing a row saves and then finishes the list.
		StandIn.until(() -> chg.isFinishing());
		shadowOf(form).receiveResult(toChg, shadowOf(chg).getResultCode(), shadowOf(chg).getResultIntent());
		assertEquals("陆家嘴环路17弄3号", ((TextView) form.findViewById(R.id.server_location)).getText().toString());
		List<PositionModel> saved = stored(me);
		assertEquals(2, saved.size());
		assertEquals(0, saved.get(0).isUse);
		// The chosen row is saved with isUse 1 and the other with 0.
		assertEquals(1, saved.get(1).isUse);
		assertEquals("c0002", saved.get(1).community.uid);
		// gc's positionId follows the saved id, and getMyCurrentPosition returns the chosen text.
		assertEquals(saved.get(1).id, GlobalValue.getInstance().positionId);
		assertEquals("陆家嘴环路17弄3号", GlobalValue.getInstance().getMyCurrentPosition().text);
	}

	@Test
	public void aDeletedAddressLeavesTheServerWhenAnotherIsChosen() throws Exception {
		int me = located();
		GlobalValue gc = GlobalValue.getInstance();
		PositionModel second = new PositionModel();
		// second is sent with id -1 together with the existing position, so the backend holds two
		// before the screen opens.
		second.id = -1;
		second.text = "梧桐苑2号楼";
		second.community.name = "梧桐苑";
		List<PositionModel> both = new ArrayList<PositionModel>(gc.userPositions);
		both.add(second);
		StandIn.Answer updated = new StandIn.Answer();
		ApiClent.updateUserPositions(PostParams.updateUserPositionsPosts(me, GsonObject.arrayToJSONStr(both)), updated);
		updated.res();
		gc.userPositions.clear();
		// gc then holds the backend's copies with their stored ids.
		gc.userPositions.addAll(stored(me));

		final PositionChgActivity chg = Robolectric.buildActivity(PositionChgActivity.class).setup().get();
		ListView rows = (ListView) chg.findViewById(R.id.positions_list);
		// Idling lays the rows out so getChildAt returns them.
		ShadowLooper.idleMainLooper();
		rows.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(Arrays.asList("梧桐苑2号楼"), texts(rows, R.id.position_text));
		assertEquals(2, stored(me).size()); // only the local list so far
		tap(rows, R.id.position_text, 0, "梧桐苑2号楼");
		StandIn.until(() -> chg.isFinishing());
		// 1011 is the code the address list finishes with after a choice.
		assertEquals(1011, shadowOf(chg).getResultCode());
		// The delete reaches the backend only now, when another address is chosen, leaving one
		// stored address.
		assertEquals(1, stored(me).size());
		assertEquals("梧桐苑2号楼", stored(me).get(0).text);
		assertEquals(1, gc.userPositions.size());
	}

	@Test
	public void anAddressNeedsTextAndACommunityAndOnlyTheListsOfferAll() throws Exception {
		located();
		PositionChgActivity chg = Robolectric.buildActivity(PositionChgActivity.class).setup().get();
		final PositionSetActivity set = add(chg);
		final EditText address = (EditText) set.findViewById(R.id.position_edit);
		StandIn.until(() -> address.getText().length() > 0);
		shadowOf(set).setCurrentFocus(address); // the user types in the field
		address.setText("");
		set.findViewById(R.id.right_btn).performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		address.setText("南京东路100号");
		set.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());

		// the title of ServerList/SHandList: 不限 first, the current community marked
		CommunityModel current = GlobalValue.getInstance().communities.get(1);
		PositionCommunityChgActivity pick = Robolectric.buildActivity(PositionCommunityChgActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PositionCommunityChgActivity.class).putExtra("currentCommunity", current)).setup().get();
		ListView communities = (ListView) pick.findViewById(R.id.listView1);
		assertEquals("不限", texts(communities, R.id.communicate_text).get(0));
		assertEquals(View.VISIBLE, communities.getAdapter().getView(2, null, communities).findViewById(R.id.img_choose).getVisibility());
		tap(communities, R.id.communicate_text, 0, "不限");
		assertEquals(1013, shadowOf(pick).getResultCode());
		// 不限 hands back a community whose uid is null.
		assertNull(((CommunityModel) shadowOf(pick).getResultIntent().getSerializableExtra("community")).uid);
		assertTrue(pick.isFinishing());
	}

	/** Holds a finger on the view past the long-press timeout, then lifts it. */
	private static void longPress(View v) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling for twice the long-press timeout lets the long press fire while the finger is
		// still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aLongPressOnlyAsksToDeleteTheAddress() throws Exception {
		located();
		GlobalValue gc = GlobalValue.getInstance();
		PositionModel second = new PositionModel();
		second.text = "梧桐苑2号楼";
		second.community.name = "梧桐苑";
		gc.userPositions.add(second);

		PositionChgActivity chg = Robolectric.buildActivity(PositionChgActivity.class).setup().get();
		ListView rows = (ListView) chg.findViewById(R.id.positions_list);
		ShadowLooper.idleMainLooper();
		longPress(rows.getChildAt(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		// Cancelling the delete leaves the choice alone: position 0 keeps isUse 1 and the pressed
		// one stays at 0.
		assertEquals(1, gc.userPositions.get(0).isUse); // the address in use stays chosen
		assertEquals(0, second.isUse);
		assertEquals(Arrays.asList("上海市黄浦区南京东路100号", "梧桐苑2号楼"), texts(rows, R.id.position_text));
		assertFalse(chg.isFinishing());
	}

	@Test
	public void editingOneOfTwoNewAddressesKeepsTheOther() throws Exception {
		located();
		PositionChgActivity chg = Robolectric.buildActivity(PositionChgActivity.class).setup().get();
		add(chg, "梧桐苑2号楼");
		add(chg, "梧桐苑3号楼");
		ListView rows = (ListView) chg.findViewById(R.id.positions_list);
		ShadowLooper.idleMainLooper();
		// Row 2 is the second new address; its edit button opens PositionSet on that row.
		rows.getChildAt(2).findViewById(R.id.edit_btn).performClick();
		PositionSetActivity set = Robolectric.buildActivity(PositionSetActivity.class, shadowOf(chg).getNextStartedActivityForResult().intent).setup().get();
		((EditText) set.findViewById(R.id.position_edit)).setText("梧桐苑3号楼301");
		set.findViewById(R.id.right_btn).performClick();
		shadowOf(chg).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		// Only the edited row changes, and the other new address stays.
		assertEquals(Arrays.asList("上海市黄浦区南京东路100号", "梧桐苑2号楼", "梧桐苑3号楼301"), texts(rows, R.id.position_text));
	}

	@Test
	public void aFixWithoutAStreetNumberAndASaveWithNoFocusAreHandled() throws Exception {
		located();
		PositionSetActivity set = add(Robolectric.buildActivity(PositionChgActivity.class).setup().get());
		final EditText address = (EditText) set.findViewById(R.id.position_edit);
		StandIn.until(() -> address.getText().length() > 0);
		// a fix without a street number (the location stand-in always reports one)
		Constructor<BDLocation> fix = BDLocation.class.getDeclaredConstructor(double.class, double.class,
				String.class, String.class, String.class, String.class, String.class, String.class);
		fix.setAccessible(true);
		set.new MyLocationListenner().onReceiveLocation(fix.newInstance(31.2304, 121.4737, "上海市", "上海市", "黄浦区", "南京东路", null, "上海市黄浦区南京东路"));
		// Without a number, the field holds the fix's full address as given.
		assertEquals("上海市黄浦区南京东路", address.getText().toString());

		address.setText(""); // no view has focus
		set.findViewById(R.id.right_btn).performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		address.setText("南京东路100号");
		set.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyTheBackKeyClosesTheAddresses() throws Exception {
		located();
		PositionChgActivity chg = Robolectric.buildActivity(PositionChgActivity.class).setup().get();
		// dispatchKeyEvent sends the key through the whole window rather than calling onKeyDown
		// directly.
		chg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(chg.isFinishing());
		chg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chg.isFinishing());
	}
}
