/*
 * Exercises MainActivity's consumer desktop end to end against ApiServer: default tiles, adding
 * through the category screens, duplicates, deleting, guests, the draggable second-hand button and
 * the desktop's receiver. openMain saves GlobalValue so MainActivity starts from it, then waits
 * for the category tree; openCategory waits for the suggestion grid; tap finds a row by its text.
 * Child activities are built from the intent each screen started, and their results are fed back
 * child first with receiveResult, which carries the pick back to the desktop. Tests that log in
 * also create the MessageUpdateService that MainActivity requested and destroy it at the end.
 */
package com.bravirex.helpcommunity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.CategoryActivity;
import com.bravirex.helpcommunity.activity.CategoryInputActivity;
import com.bravirex.helpcommunity.activity.CategoryOtherActivity;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.MessageUpdateService;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** Job 6: the consumer desktop (Home ▸ 添加/删减) and the defaults a new user gets. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerDesktopTest {

	/** The texts of an adapter view's rows, read from the view with this id in each row. */
	public static List<String> texts(AdapterView<?> list, int textId) {
		List<String> out = new ArrayList<String>();
		// Every row is built fresh with a null convertView, so the texts come from the adapter's
		// data, not from views already on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return out;
	}

	/** Taps the row showing this text, on its view with clickId (0: the row itself). */
	public static void tap(AdapterView<?> list, int textId, int clickId, String text) {
		// A missing text fails the test and lists all row texts in the message.
		int i = texts(list, textId).indexOf(text);
		assertTrue(text + " not in " + texts(list, textId), i >= 0);
		// The clicked view is a freshly built, unattached row, so only listeners that getView sets
		// on the row or its child fire. The AdapterView's item-click listener plays no part.
		View row = list.getAdapter().getView(i, null, list);
		(clickId == 0 ? row : row.findViewById(clickId)).performClick();
	}

	/**
	 * Runs start, then waits until the category tree it loads is in gc.categories (the app announces
	 * each load): a later load would swap the parents a CategoryActivity shows for new objects.
	 */
	public static <T> T treeLoaded(Callable<T> start) throws Exception {
		// A one-element array, so the anonymous receiver can raise a count that the enclosing
		// method reads.
		final int[] loads = { 0 };
		BroadcastReceiver counter = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loads[0]++;
			}
		};
		// The receiver is registered before start runs, so an update_all_skill_category broadcast
		// sent during start is still counted. The wait below ends at the first one.
		RuntimeEnvironment.getApplication().registerReceiver(counter, new IntentFilter("action.notify.update_all_skill_category"));
		T started = start.call();
		StandIn.until(() -> loads[0] > 0);
		RuntimeEnvironment.getApplication().unregisterReceiver(counter);
		return started;
	}

	/** The app as started by the user logged in through StandIn (MainActivity reads the saved state); Home has loaded the categories. */
	public static MainActivity openMain() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		gc.me.xmpp_uid = "";
		gc.saveToLocal(RuntimeEnvironment.getApplication());
		ApiServer.ensureStarted(); // Home loads the categories for a guest too
		return treeLoaded(() -> Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** CategoryActivity as this intent opens it, once its 热门推荐 answer is in: it replaces the grid whichever parent is picked. */
	public static CategoryActivity openCategory(Intent intent) throws Exception {
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) category.findViewById(R.id.secondClass);
		StandIn.until(() -> grid.getAdapter().getCount() == 8); // the stand-in suggests 8
		return category;
	}

	/** The service MainActivity started, created as the system would, once it has loaded the categories. */
	private static ServiceController<MessageUpdateService> startedService() throws Exception {
		// getNextStartedService removes and returns the next started intent, or null when none is
		// left, which the guest test relies on.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageUpdateService.class.getName(), started.getComponent().getClassName());
		// Creating the service through treeLoaded waits for the category load it announces.
		return treeLoaded(() -> Robolectric.buildService(MessageUpdateService.class, started).create());
	}

	private static AdapterView<?> desk(MainActivity main) {
		return (AdapterView<?>) main.findViewById(R.id.helpMeDesktop);
	}

	/**
	 * Reads the user's categories back from the server and keeps the texts of entries with
	 * isConsumer 1, the ones the desktop stores.
	 */
	private static List<String> stored(int userId) throws Exception {
		StandIn.Answer got = new StandIn.Answer();
		ApiClent.getUserCategory(PostParams.getUserCategoryPosts(userId), got);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < got.data().length(); i++)
			if (got.model(i, UserCategory.class).isConsumer == 1)
				out.add(got.model(i, UserCategory.class).category.text);
		return out;
	}

	@Test
	public void newUserGetsTheDefaultsAndKeepsACategoryAddedThroughOther() throws Exception {
		int me = StandIn.logIn("新用户");
		GlobalValue.getInstance().userConsumerCategories.clear();
		MainActivity main = openMain();
		ServiceController<MessageUpdateService> service = startedService();
		final AdapterView<?> desk = desk(main);
		// Ten tiles: eight default categories followed by the 添加 and 删减 controls.
		StandIn.until(() -> desk.getAdapter().getCount() == 10);
		assertEquals(Arrays.asList("保洁", "洗衣", "水电维修", "家教", "陪护", "代购", "理发", "搬家", "添加", "删减"),
				texts(desk, R.id.category_text));

		// 添加 ▸ 家政服务 ▸ 其他 ▸ 自定义技能 "收纳整理" ▸ the new tile
		tap(desk, R.id.category_text, R.id.container, "添加");
		// The add tile starts CategoryActivity for a result, and the same intent is used both to
		// build that activity and to route its result back to main.
		Intent toCategory = shadowOf(main).getNextStartedActivityForResult().intent;
		CategoryActivity category = openCategory(toCategory);
		tap((AdapterView<?>) category.findViewById(R.id.firstClass), R.id.tv, R.id.tv, "家政服务");
		tap((AdapterView<?>) category.findViewById(R.id.secondClass), R.id.subcategory_text, 0, "其他");
		Intent toOther = shadowOf(category).getNextStartedActivityForResult().intent;
		CategoryOtherActivity other = Robolectric.buildActivity(CategoryOtherActivity.class, toOther).setup().get();
		final AdapterView<?> others = (AdapterView<?>) other.findViewById(R.id.secondClass);
		tap(others, R.id.subcategory_text, 0, "自定义技能");
		Intent toInput = shadowOf(other).getNextStartedActivityForResult().intent;
		CategoryInputActivity input = Robolectric.buildActivity(CategoryInputActivity.class, toInput).setup().get();
		((EditText) input.findViewById(R.id.category)).setText("收纳整理");
		input.findViewById(R.id.right_btn).performClick();
		// Results go back up the chain one level at a time: input to other, other to category,
		// category to main, each under the intent that started it.
		shadowOf(other).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		// Polls until the custom name shows up in CategoryOtherActivity's list before tapping it.
		StandIn.until(() -> texts(others, R.id.subcategory_text).contains("收纳整理"));
		tap(others, R.id.subcategory_text, 0, "收纳整理");
		shadowOf(category).receiveResult(toOther, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		shadowOf(main).receiveResult(toCategory, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		// The new tile lands at index 8, after the eight defaults and before the controls.
		assertEquals("收纳整理", texts(desk, R.id.category_text).get(8));
		service.destroy();

		// the whole desktop was saved; the next start shows it from the server
		assertEquals(9, stored(me).size());
		assertTrue(stored(me).contains("收纳整理"));
		GlobalValue.getInstance().userConsumerCategories.clear();
		MainActivity again = openMain();
		service = startedService();
		final AdapterView<?> desk2 = desk(again);
		StandIn.until(() -> texts(desk2, R.id.category_text).contains("收纳整理"));
		// After a restart the desktop shows 11 tiles: the 9 stored categories plus the two
		// controls.
		assertEquals(11, desk2.getAdapter().getCount());
		service.destroy();
	}

	@Test
	public void aGuestHasNoDefaultsButMayStillAddATile() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		gc.userId = 0;
		gc.me = new com.bravirex.helpcommunity.user.model.UserModel();
		gc.userConsumerCategories.clear();
		MainActivity main = openMain();
		// A guest gets no MessageUpdateService.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		AdapterView<?> desk = desk(main);
		// A guest starts with only the add tile. Once a category is added, the 删减 control appears
		// after it.
		assertEquals(Arrays.asList("添加"), texts(desk, R.id.category_text));

		tap(desk, R.id.category_text, R.id.container, "添加");
		Intent toCategory = shadowOf(main).getNextStartedActivityForResult().intent;
		CategoryActivity category = openCategory(toCategory);
		tap((AdapterView<?>) category.findViewById(R.id.firstClass), R.id.tv, R.id.tv, "维修安装");
		tap((AdapterView<?>) category.findViewById(R.id.secondClass), R.id.subcategory_text, 0, "开锁");
		shadowOf(main).receiveResult(toCategory, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		assertEquals(Arrays.asList("开锁", "添加", "删减"), texts(desk, R.id.category_text));
	}

	@Test
	public void aTileAlreadyThereIsRefusedAndADeletedOneLeavesTheServerList() throws Exception {
		int me = StandIn.logIn("老用户");
		GlobalValue.getInstance().userConsumerCategories.clear();
		MainActivity main = openMain();
		ServiceController<MessageUpdateService> service = startedService();
		final AdapterView<?> desk = desk(main);
		StandIn.until(() -> desk.getAdapter().getCount() == 10);

		tap(desk, R.id.category_text, R.id.container, "添加");
		Intent toCategory = shadowOf(main).getNextStartedActivityForResult().intent;
		CategoryActivity category = openCategory(toCategory);
		tap((AdapterView<?>) category.findViewById(R.id.firstClass), R.id.tv, R.id.tv, "家政服务");
		tap((AdapterView<?>) category.findViewById(R.id.secondClass), R.id.subcategory_text, 0, "保洁");
		// Picking a category already on the desktop shows a toast and leaves CategoryActivity
		// open.
		assertEquals("您已经添加过此分类", ShadowToast.getTextOfLatestToast());
		assertTrue(!category.isFinishing());

		tap(desk, R.id.category_text, R.id.container, "删减");
		// In delete mode the 删减 tile reads 返回 at index 8, and a row's delete button removes that
		// category from the server too, so stored() is polled until it drops from 8 to 7.
		assertEquals("返回", texts(desk, R.id.category_text).get(8));
		tap(desk, R.id.category_text, R.id.del_btn, "洗衣");
		StandIn.until(() -> stored(me).size() == 7);
		assertTrue(!stored(me).contains("洗衣"));
		// Tapping 返回 leaves delete mode, and the list shows the seven remaining categories
		// followed by the two controls.
		tap(desk, R.id.category_text, R.id.container, "返回");
		assertEquals(Arrays.asList("保洁", "水电维修", "家教", "陪护", "代购", "理发", "搬家", "添加", "删减"),
				texts(desk, R.id.category_text));
		service.destroy();
	}

	/** Home ▸ 切换卖家 or 切换买家: the other desktop, laid out. */
	private static void switchDesktop(final MainActivity main, final Class<?> to) throws Exception {
		// Clicks right_btn in the fragment now in fragmentRoot, waits until a fragment of the
		// requested class takes its place, then gives the main looper 20 ms for layout.
		main.getFragmentManager().findFragmentById(R.id.fragmentRoot).getView().findViewById(R.id.right_btn).performClick();
		StandIn.until(() -> to.isInstance(main.getFragmentManager().findFragmentById(R.id.fragmentRoot)));
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	/** Where the 二手 button is and how big: left, top, width, height. */
	private static List<Integer> place(MainActivity main, int id) {
		// The values come from the last layout pass, so callers idle the main looper before
		// reading them.
		View b = main.findViewById(id);
		return Arrays.asList(b.getLeft(), b.getTop(), b.getWidth(), b.getHeight());
	}

	/**
	 * A receiver counts only if its class is declared inside MainFragmentConsumer, which sets the
	 * desktop's own listener apart from other registered receivers.
	 */
	private static int consumerDesktopReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver.getClass().getEnclosingClass() == MainFragmentConsumer.class)
				n++;
		return n;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theSecondHandButtonComesBackWholeWhereItWasDropped() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		gc.userId = 0;
		gc.me = new com.bravirex.helpcommunity.user.model.UserModel();
		MainActivity main = openMain();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		View button = main.findViewById(R.id.btn_SHand);
		int width = button.getWidth(), height = button.getHeight();
		// dragged towards the middle of the desktop and let go
		int dx = (((View) button.getParent()).getWidth() - width) / 2 - width / 4 - button.getLeft(), dy = -2 * height;
		// The down point (600, 900) only sets the origin. Move and up carry the same offset, so
		// the drag distance is exactly dx, dy.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 900, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600 + dx, 900 + dy, 0));
		// Main-looper tasks queued by the move run before the release arrives.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 600 + dx, 900 + dy, 0));
		List<Integer> dropped = place(main, R.id.btn_SHand);
		// Only the size is compared here: the drop must neither shrink nor stretch the button.
		assertEquals(Arrays.asList(width, height), dropped.subList(2, 4));

		// A second MainActivity must show the button exactly where it was dropped, and the server
		// desktop's button must take the same place.
		MainActivity again = openMain();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals(dropped, place(again, R.id.btn_SHand));
		switchDesktop(again, MainFragmentServer.class);
		assertEquals(dropped, place(again, R.id.btn_SHand2));
	}

	@Test
	public void theDesktopListensForCategoryNewsWhileItIsShown() throws Exception {
		StandIn.logIn("新用户");
		MainActivity main = openMain();
		// There is exactly one receiver while the consumer desktop is shown. Switching away
		// unregisters it, and switching back registers one again, never a second.
		assertEquals(1, consumerDesktopReceivers());
		switchDesktop(main, MainFragmentServer.class);
		assertEquals(0, consumerDesktopReceivers());
		switchDesktop(main, MainFragmentConsumer.class);
		assertEquals(1, consumerDesktopReceivers());
	}
}
