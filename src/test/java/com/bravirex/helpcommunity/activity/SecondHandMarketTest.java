/*
 * Tests the second-hand market against ApiServer. It covers listing by community, category and
 * sort, a buyer's catch and the seller's finish, withdrawal, the publish screen's category picker,
 * and how the list copes with an unreadable entry, overlapping loads and an answer that is not a
 * list. Items are created through ApiClent by publish or send. Most tests give their community a
 * name that includes the seller's id, so items from other tests on the same server stay out of the
 * lists. The acting user is switched by setting GlobalValue.userId before a screen is built;
 * screens are built from the intents the previous screen started, and StandIn.until waits for
 * asynchronous answers to reach the views.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.CommunityModel;
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.SHandOrderModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SecondHandMarketTest {

	/** Publishes an item as this seller in this community (uid = name); returns it as the server lists it. */
	private static SHandModel publish(int seller, String title, int categoryId, float price, String community) throws Exception {
		SHandModel h = new SHandModel();
		h.title = title;
		h.desc = "搬家转让";
		// buyPrice, old and desc are fixed for every item; only title, category, price and
		// community vary between calls.
		h.buyPrice = 600;
		h.sellPrice = price;
		h.old = 0.9f;
		h.category.id = categoryId;
		h.position.text = community + "5栋";
		// uid and name are both set to the community string, and listed reads the items back by
		// that same string.
		h.position.community.uid = community;
		h.position.community.name = community;
		StandIn.Answer sent = new StandIn.Answer();
		ApiClent.sendSecondHand(PostParams.sendSecondHandPosts(seller, h), sent);
		// A res of 0 is the success code every send in this file asserts.
		assertEquals(0, sent.res().res);
		// The item is read back as the list's first row; that relies on newest-first order and on
		// this seller having just sent the newest item in the community.
		return listed(seller, community).get(0);
	}

	/** The community's items, newest first. */
	private static List<SHandModel> listed(int userId, String community) throws Exception {
		StandIn.Answer list = new StandIn.Answer();
		// The community string and byNewly order are the filters that matter here; the rows are
		// converted to SHandModel in list order.
		ApiClent.getSecondHands(PostParams.getSecondHandsPosts(userId, 0, 0, 10, 0, community, 0, "byNewly", 0, 0), list);
		List<SHandModel> out = new ArrayList<>();
		for (int i = 0; i < list.data().length(); i++)
			out.add(list.model(i, SHandModel.class));
		return out;
	}

	/** The user's second-hand order of that title, as the server lists it. */
	private static SHandModel listedOrder(int userId, String title) throws Exception {
		StandIn.Answer orders = new StandIn.Answer();
		// Scans the user's second-hand orders and returns the item inside the first order whose
		// item has this title, or null when none does.
		ApiClent.getSecondHandOrders(PostParams.getSecondHandOrdersPosts(userId, 0, 10), new Bundle(), orders);
		for (int i = 0; i < orders.data().length(); i++) {
			SHandOrderModel o = orders.model(i, SHandOrderModel.class);
			if (title.equals(o.shand.title))
				return o.shand;
		}
		return null;
	}

	private static SHandDetailActivity detail(SHandModel h) {
		// The detail screen is given the item under "shand", the key SHandListActivity also uses
		// when it opens a row.
		return Robolectric.buildActivity(SHandDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SHandDetailActivity.class).putExtra("shand", h)).setup().get();
	}

	private static String[] titles(GridView grid) {
		// Each row's view is built fresh from the adapter rather than read from the grid's
		// children, so rows not yet laid out are read too.
		String[] out = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++)
			out[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title)).getText().toString();
		return out;
	}

	/** Picks a spinner row as on a device: one selection event, sent by the layout that follows (it starts the reload). */
	private static void select(Spinner spinner, int position) {
		// The property is set only around this call and cleared in finally, so later spinners keep
		// Robolectric's default selection handling.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			spinner.setSelection(position);
			// Idling the main looper for 100 ms lets the layout pass run and deliver the one
			// selection event that starts the reload.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void aBuyerCatchesAnItemFromTheHomeButtonAndTheSellerFinishesItFromTheOrdersTab() throws Exception {
		ApiServer.ensureStarted();
		int seller = StandIn.register(StandIn.tel());
		String title = "婴儿推车" + seller;
		publish(seller, title, 4, 200, "梧桐苑");
		GlobalValue gc = GlobalValue.getInstance();
		StandIn.logIn("买家");
		gc.me.xmpp_uid = "";
		Application app = RuntimeEnvironment.getApplication();
		// The logged-in buyer is saved locally and the teach preference is written before
		// MainActivity is built, because setup() runs its creation right away.
		gc.saveToLocal(app);
		app.getSharedPreferences("HelpcommunityMain", 0).edit().putBoolean("isShowTeach", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// a tap on the floating button (down and up at one point) opens the market
		View floating = main.findViewById(R.id.btn_SHand);
		// The floating button is driven with raw touch events instead of performClick; a down and
		// an up at the same point count as a tap.
		floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		SHandListActivity list = Robolectric.buildActivity(SHandListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.send_shand).performClick();
		assertEquals(SHandInputActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// The grid fills asynchronously and may hold other tests' items, so the row is found by
		// title once it appears.
		StandIn.until(() -> Arrays.asList(titles(grid)).contains(title));
		int row = Arrays.asList(titles(grid)).indexOf(title);
		grid.getAdapter().getView(row, null, grid).performClick();
		// The detail screen is started for a result, so its intent is taken from
		// getNextStartedActivityForResult.
		Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;

		SHandDetailActivity d = Robolectric.buildActivity(SHandDetailActivity.class, toDetail).setup().get();
		assertEquals(title, ((TextView) d.findViewById(R.id.secondHandTitle)).getText().toString());
		// The item was published with old 0.9, and the detail shows that as 非全新.
		assertEquals("非全新", ((TextView) d.findViewById(R.id.percentOfNew)).getText().toString());
		d.findViewById(R.id.btn_report).performClick();
		// The report intent carries the item under "SHand", capitalised, unlike the "shand" key
		// the detail screen got it by.
		assertEquals(title, ((SHandModel) shadowOf(d).getNextStartedActivity().getSerializableExtra("SHand")).title);
		d.findViewById(R.id.button2).performClick();
		// button2 opens WechatActivity with a "to" ending in @helpserver, and the seller then
		// becomes the last entry of gc.chatUser.
		Intent toChat = shadowOf(d).getNextStartedActivity();
		assertEquals(WechatActivity.class.getName(), toChat.getComponent().getClassName());
		assertTrue(toChat.getStringExtra("to").endsWith("@helpserver"));
		StandIn.until(() -> !gc.chatUser.isEmpty() && gc.chatUser.get(gc.chatUser.size() - 1).id == seller);
		Button catchIt = (Button) d.findViewById(R.id.button3_1);
		assertEquals("一键跪求", catchIt.getText().toString());
		// Catching finishes the detail screen with 跪求成功!等待卖家联系您 once the server answers.
		catchIt.performClick();
		StandIn.until(d::isFinishing);
		assertEquals("跪求成功!等待卖家联系您", ShadowToast.getTextOfLatestToast());

		// the buyer's second-hand orders: Orders tab, title ▼, 二手订单
		main.findViewById(R.id.ll_order_list).performClick();
		// Idling the looper lets the Orders tab finish switching before its title is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.rl_title_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_line2).performClick();
		ListView orders = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list3)).getRefreshableView();
		StandIn.until(() -> orders.getAdapter().getCount() > 0);
		// The buyer's newest order is this catch, shown with state 已跪求.
		assertEquals("已跪求", ((TextView) orders.getAdapter().getView(0, null, orders).findViewById(R.id.state)).getText().toString());
		orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
		// The intent the order row starts is kept and later reused to open the same order as the
		// seller.
		Intent toOrder = shadowOf(main).getNextStartedActivity();

		// the seller, on the same order, finishes the deal
		gc.userId = seller;
		SHandDetailActivity sellerView = Robolectric.buildActivity(SHandDetailActivity.class, toOrder).setup().get();
		Button finishIt = (Button) sellerView.findViewById(R.id.button3_1);
		assertEquals("完成服务", finishIt.getText().toString());
		finishIt.performClick();
		StandIn.until(sellerView::isFinishing);
		// Finishing is confirmed on the server: the seller's order for this title lists the item
		// as sh_finish.
		assertEquals("sh_finish", listedOrder(seller, title).status);
	}

	@Test
	public void theSellerWithdrawsAnOpenItemAndACaughtItemCannotBeCaughtAgain() throws Exception {
		ApiServer.ensureStarted();
		GlobalValue gc = GlobalValue.getInstance();
		int seller = StandIn.register(StandIn.tel());
		String community = "竹园" + seller;
		SHandModel bike = publish(seller, "自行车", 7, 150, community);

		gc.userId = StandIn.register(StandIn.tel());
		// The first buyer catches the open bike; the screen finishes once the server accepts.
		SHandDetailActivity first = detail(bike);
		first.findViewById(R.id.button3_1).performClick();
		StandIn.until(first::isFinishing);

		// a second buyer still looking at the open item is refused and stays on it
		gc.userId = StandIn.register(StandIn.tel());
		// late is built from the bike as published, still open, so it still offers button3_1; the
		// server refuses with 操作失败! and the screen stays.
		SHandDetailActivity late = detail(bike);
		late.findViewById(R.id.button3_1).performClick();
		StandIn.until(() -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(late.isFinishing());
		// once caught, other buyers get no actions
		assertNull(detail(listed(gc.userId, community).get(0)).findViewById(R.id.button3_1));

		SHandModel desk = publish(seller, "书桌", 3, 80, community);
		gc.userId = seller;
		SHandDetailActivity own = detail(desk);
		// On the seller's own open item, button1_2 withdraws it.
		Button withdraw = (Button) own.findViewById(R.id.button1_2);
		assertEquals("取消发布", withdraw.getText().toString());
		withdraw.performClick();
		StandIn.until(own::isFinishing);
		// After the withdrawal only the caught bike is still listed in the community.
		assertEquals(1, listed(seller, community).size());
		assertEquals("自行车", listed(seller, community).get(0).title);
	}

	@Test
	public void communityCategoryAndSortNarrowAndOrderTheList() throws Exception {
		ApiServer.ensureStarted();
		GlobalValue gc = GlobalValue.getInstance();
		int seller = StandIn.register(StandIn.tel());
		String community = "青松苑" + seller;
		publish(seller, "耳机", 1, 50, community);
		publish(seller, "童车", 4, 300, community);
		publish(seller, "奶瓶", 4, 120, community);
		StandIn.Answer categories = new StandIn.Answer();
		// The server's categories are copied into gc.shandCategories before the list screen is
		// built, and its category spinner is expected to show them.
		ApiClent.getAllShandCategory(PostParams.getAllShandCategoryPosts(), categories);
		gc.shandCategories.clear();
		for (int i = 0; i < categories.data().length(); i++)
			gc.shandCategories.add(categories.model(i, SHandCategoryModel.class));
		gc.userId = StandIn.register(StandIn.tel());

		SHandListActivity a = Robolectric.buildActivity(SHandListActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		StandIn.until(() -> a.findViewById(R.id.rl_load).getVisibility() == View.GONE); // the first load is all in
		a.findViewById(R.id.rl_title_text).performClick();
		Intent toCommunity = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PositionCommunityChgActivity.class.getName(), toCommunity.getComponent().getClassName());
		CommunityModel c = new CommunityModel();
		c.uid = community;
		c.name = community;
		// 1013 is the result code the list screen is answered with, and the pick travels under
		// "community"; the title then shows the community's name.
		shadowOf(a).receiveResult(toCommunity, 1013, new Intent().putExtra("community", c));
		StandIn.until(() -> grid.getAdapter().getCount() == 3);
		assertEquals(community, ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		// Newest first: 奶瓶 was published last and 耳机 first.
		assertArrayEquals(new String[] { "奶瓶", "童车", "耳机" }, titles(grid));

		// one "全部" first, then the server's categories
		Spinner category = (Spinner) a.findViewById(R.id.shand_category);
		assertEquals(1 + gc.shandCategories.size(), category.getCount());
		assertEquals("数码", category.getItemAtPosition(1));
		// Position 4 is the server's fourth category, 母婴, which holds the two items published with
		// category id 4, so the grid narrows to 童车 and 奶瓶.
		select(category, 4);
		assertEquals("母婴", category.getSelectedItem());
		StandIn.until(() -> grid.getAdapter().getCount() == 2);
		select((Spinner) a.findViewById(R.id.shand_ordertype), 3);
		// The count is 2 both before and after this reload, so the wait also checks the row order,
		// or it could pass before the new answer arrives.
		StandIn.until(() -> grid.getAdapter().getCount() == 2 && "童车".equals(titles(grid)[1]));
		// Order position 3 puts 奶瓶 (120) before 童车 (300), and position 4 puts them the other way
		// round.
		assertArrayEquals(new String[] { "奶瓶", "童车" }, titles(grid));
		select((Spinner) a.findViewById(R.id.shand_ordertype), 4);
		StandIn.until(() -> grid.getAdapter().getCount() == 2 && "童车".equals(titles(grid)[0]));
		assertArrayEquals(new String[] { "童车", "奶瓶" }, titles(grid));
	}

	@Test
	public void thePublishScreensCategoryRowTakesTheCategoryTappedInThePicker() {
		GlobalValue gc = GlobalValue.getInstance();
		gc.shandCategories.clear();
		for (String text : new String[] { "数码", "家电", "家具" }) {
			SHandCategoryModel c = new SHandCategoryModel();
			// The ids follow the list order: 数码 1, 家电 2, 家具 3.
			c.id = gc.shandCategories.size() + 1;
			c.text = text;
			gc.shandCategories.add(c);
		}
		SHandInputActivity input = Robolectric.buildActivity(SHandInputActivity.class).setup().get();
		input.findViewById(R.id.rl_category).performClick();
		Intent toPicker = shadowOf(input).getNextStartedActivityForResult().intent;
		SecondHandCategoryActivity picker = Robolectric.buildActivity(SecondHandCategoryActivity.class, toPicker).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.categoryList);
		// Tapping row 2 (家具) makes the picker finish with positionIndex 2; its result is then
		// handed by hand to the publish screen, which shows 家具.
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		assertTrue(picker.isFinishing());
		assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("positionIndex", -1));
		shadowOf(input).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("家具", ((TextView) input.findViewById(R.id.category)).getText().toString());
	}

	/** Publishes a 数码 item as the publish screen does, without reading it back. */
	private static void send(int seller, String title, String community) throws Exception {
		// Unlike publish, send sets no buyPrice, old, desc or position text, and does not read the
		// item back.
		SHandModel h = new SHandModel();
		h.title = title;
		h.sellPrice = 500;
		h.category.id = 1;
		h.position.community.uid = community;
		h.position.community.name = community;
		StandIn.Answer sent = new StandIn.Answer();
		ApiClent.sendSecondHand(PostParams.sendSecondHandPosts(seller, h), sent);
		assertEquals(0, sent.res().res);
	}

	/** Picks this community (uid = name) on the list's title, as PositionCommunityChgActivity answers. */
	private static void community(SHandListActivity list, String uid) {
		list.findViewById(R.id.rl_title_text).performClick();
		Intent toCommunity = shadowOf(list).getNextStartedActivityForResult().intent;
		CommunityModel c = new CommunityModel();
		c.uid = uid;
		c.name = uid;
		shadowOf(list).receiveResult(toCommunity, 1013, new Intent().putExtra("community", c));
	}

	/** Taps each row: the detail gets the item the row shows. */
	private static void eachRowOpensItsOwnItem(SHandListActivity list, GridView grid) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			grid.getAdapter().getView(i, null, grid).performClick();
			SHandModel opened = (SHandModel) shadowOf(list).getNextStartedActivityForResult().intent.getSerializableExtra("shand");
			assertEquals(titles(grid)[i], opened.title);
		}
	}

	@Test
	public void anItemWhoseTitleCannotBeReadBackLeavesTheOthersListedAndEachRowOpensItsOwn() throws Exception {
		ApiServer.ensureStarted();
		int seller = StandIn.register(StandIn.tel());
		String community = "枫林苑" + seller;
		publish(seller, "键盘", 1, 60, community);
		send(seller, "24\"显示器", community); // the newest; the quote does not survive the list's reading
		GlobalValue.getInstance().userId = StandIn.register(StandIn.tel());

		SHandListActivity list = Robolectric.buildActivity(SHandListActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// The community is picked only once the first load is over; the wait for 键盘 then shows the
		// readable item is still listed.
		StandIn.until(() -> list.findViewById(R.id.rl_load).getVisibility() == View.GONE);
		community(list, community);
		StandIn.until(() -> Arrays.asList(titles(grid)).contains("键盘"));
		eachRowOpensItsOwnItem(list, grid);
	}

	@Test
	public void rowsChangeOnTheUiThreadAndOpenTheirOwnItemsWhenAReloadAndAPullUpOverlap() throws Exception {
		ApiServer.ensureStarted();
		int seller = StandIn.register(StandIn.tel());
		String pines = "松园" + seller, willows = "柳园" + seller;
		publish(seller, "台灯", 3, 40, pines);
		publish(seller, "书架", 3, 90, pines);
		publish(seller, "跑步机", 7, 800, willows);
		publish(seller, "哑铃", 7, 60, willows);
		GlobalValue.getInstance().userId = StandIn.register(StandIn.tel());
		SHandListActivity list = Robolectric.buildActivity(SHandListActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		StandIn.until(() -> list.findViewById(R.id.rl_load).getVisibility() == View.GONE);
		community(list, pines);
		StandIn.until(() -> grid.getAdapter().getCount() == 2);

		// 返回到最新 reloads; its answer changes the grid only when the UI thread runs
		list.findViewById(R.id.shand_top).performClick();
		// After a second the reload's answer may be back, but the grid, emptied by the reload,
		// stays at 0 rows until the UI thread runs; the wait that follows sees both rows return.
		Thread.sleep(1000);
		assertEquals(0, grid.getAdapter().getCount());
		StandIn.until(() -> grid.getAdapter().getCount() == 2);

		// another community, and a pull-up (the grid's one row ends on the screen) before its
		// answer: both ask for its first page
		community(list, willows);
		// Dragging the grid's container from 400 to 100 pulls up while the community's first load
		// is still out.
		StandIn.drag(list.findViewById(R.id.pull_refresh_grid), 400, 100);
		// Both loads ask for the first page, so the community's 2 items arrive twice and the grid
		// ends with 4 rows; each row must still open the item it shows.
		StandIn.until(() -> grid.getAdapter().getCount() == 4);
		eachRowOpensItsOwnItem(list, grid);
	}

	@Test
	public void aFirstLoadAnsweredWithSomethingOtherThanAListShowsTheRetryImage() throws Exception {
		ApiServer.ensureStarted();
		GlobalValue.getInstance().userId = StandIn.register(StandIn.tel());
		// The list is built while StandIn.notAList() is in force; the block returns the activity,
		// so it can be used once the block ends.
		final SHandListActivity list = StandIn.apiAt(StandIn.notAList(), () -> {
			SHandListActivity l = Robolectric.buildActivity(SHandListActivity.class).setup().get();
			StandIn.until(() -> l.findViewById(R.id.img_load_failure).getVisibility() == View.VISIBLE);
			return l;
		});
		assertEquals(View.GONE, list.findViewById(R.id.img_loading).getVisibility());
		// Outside the block the API answers normally, so a tap on the failure image starts a new
		// load that ends with the image hidden.
		list.findViewById(R.id.img_load_failure).performClick(); // retries
		StandIn.until(() -> list.findViewById(R.id.img_loading).getVisibility() == View.GONE
				|| list.findViewById(R.id.rl_load).getVisibility() == View.GONE);
		assertEquals(View.GONE, list.findViewById(R.id.img_load_failure).getVisibility());
	}
}
