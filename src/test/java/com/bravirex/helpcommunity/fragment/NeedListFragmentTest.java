/*
 * Tests the provider side of needs: a consumer posts needs with helpers shared from
 * OrderDetailActivityTest, as() switches the session, and NeedListActivity or NearbyOrderActivity
 * is opened. toNeedList() switches a fresh MainActivity to the server desktop and returns the
 * intent its first tile starts, and pull() fakes a drag on a list. The tests click rows and
 * buttons and confirm dialogs with ok(). They then check both the screen and the status newest()
 * reports for the order. The GlobalValue singleton is shared state, so each test sets the session
 * and the server's categories before building the screen it uses.
 */
package com.bravirex.helpcommunity.fragment;

import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.as;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.home;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.need;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.newest;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.next;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.open;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.orders;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.reopen;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.ok;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.move;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.row;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.skill;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.tap;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.text;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.CommentActivity;
import com.bravirex.helpcommunity.activity.MsgActivity;
import com.bravirex.helpcommunity.activity.NearbyOrderActivity;
import com.bravirex.helpcommunity.activity.NeedDetailActivity;
import com.bravirex.helpcommunity.activity.NeedListActivity;
import com.bravirex.helpcommunity.activity.OrderDetailActivity;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A provider takes needs: desktop tile → 谁预约我 / 附近需求 lists → need detail. */
@RunWith(RobolectricTestRunner.class)
public class NeedListFragmentTest {

	/** The server desktop of a new MainActivity with the 保洁 tile tapped. */
	private static NeedListActivity needList() throws Exception {
		// The list screen is built from the very intent the tile starts, so its extras are exactly
		// what the desktop passes.
		return Robolectric.buildActivity(NeedListActivity.class, toNeedList()).setup().get();
	}

	/** What the 保洁 tile of the server desktop of a new MainActivity starts. */
	private static Intent toNeedList() throws Exception {
		final MainActivity desk = home();
		tap(desk, R.id.right_btn);// 切换卖家
		// The desktop grid fills in after the switch, so the main looper is idled in 20 ms slices
		// until the grid exists and has at least one tile; clicking earlier would find no child.
		StandIn.until(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			GridView tiles = (GridView) desk.findViewById(R.id.helpYouDesktop);
			return tiles != null && tiles.getChildCount() > 0;
		});
		((GridView) desk.findViewById(R.id.helpYouDesktop)).getChildAt(0).findViewById(R.id.container).performClick();
		return shadowOf(desk).getNextStartedActivity();
	}

	/** A finger drawn dy along a list: down at its top reloads it, up at its end loads more. */
	private static void pull(NeedListActivity a, int listId, int dy) {
		View list = a.findViewById(listId);
		// The drag starts at the list's centre. A positive dy moves the finger down, so 200 draws
		// from y to y+200 and reloads. A negative dy draws upward and asks for more.
		int x = list.getWidth() / 2, y = list.getHeight() / 2;
		// The events go straight to the list view, so the pull-to-refresh view handles the DOWN,
		// MOVE, UP sequence as if a finger drew it.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void tileListsBookingsToAgreeAndNearbyNeedsToCatch() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		int skillId = skill(server);
		// The first need has no target server and skill id 0, so it is an open broadcast for the
		// nearby list. The second is booked on this server's skill and lands in the bookings list.
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		need(consumer, server, skillId, ApiConfig.PRICE_TYPE_NORMAL_PERHOUR);
		// The consumer's model is captured while they are logged in, because after as(server)
		// GlobalValue.me holds the server.
		as(consumer);
		UserModel who = GlobalValue.getInstance().me;
		as(server);
		// The skill's tile is added to the server's categories so catching is allowed; the next
		// test shows the refusal without it.
		GlobalValue.getInstance().userServerCategories.add(tile(skillId));
		NeedListActivity list = needList();

		View booking = row(list, R.id.pull_refresh_list1, 0);
		assertEquals("请您帮我 • 保洁", ((TextView) booking.findViewById(R.id.tv_category)).getText().toString());
		((TabHost) list.findViewById(R.id.tabhost)).setCurrentTab(1);// 附近需求
		// Catching raises a confirmation dialog; once ok() confirms it, the dialog is expected to
		// be closed.
		row(list, R.id.pull_refresh_list2, 0).findViewById(R.id.catch_btn).performClick();
		ok();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Success is first shown as a toast, and then the same row's button is expected to read
		// 已抢单.
		StandIn.until(() -> "抢单成功!".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.until(() -> "已抢单".equals(((TextView) row(list, R.id.pull_refresh_list2, 0).findViewById(R.id.catch_btn)).getText()));

		// The booking row fetched before the tab switch is still the view clicked here.
		booking.performClick();
		final NeedDetailActivity detail = next(list, NeedDetailActivity.class);
		assertEquals("求助者", text(detail, R.id.name));
		tap(detail, R.id.user);
		Intent msg = shadowOf(detail).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals(who.id, ((UserModel) msg.getSerializableExtra("touser")).id);
		assertEquals(101, msg.getIntExtra("categoryId", 0));
		tap(detail, R.id.button2);// 私聊
		// The private chat addresses the consumer by the xmpp_uid captured before switching
		// sessions.
		assertEquals(who.xmpp_uid, shadowOf(detail).getNextStartedActivity().getStringExtra("to"));
		tap(detail, R.id.button4);// 同意订单
		ok();
		StandIn.until(() -> detail.isFinishing());
		// Agreeing finishes the detail and leaves the server's newest order in p2p_agree.
		assertEquals("p2p_agree", newest(server, false).status);
	}

	@Test
	public void catchIsRefusedWithoutTheSkillOrOnceAnotherCaughtIt() throws Exception {
		int consumer = StandIn.logIn("求助者"), other = StandIn.logIn("快手"), server = StandIn.logIn("帮手");
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		as(server);
		// The nearby screen is built directly rather than from the desktop, while the server still
		// has no skill.
		NearbyOrderActivity nearby = Robolectric.buildActivity(NearbyOrderActivity.class).setup().get();
		View open = row(nearby, R.id.pull_refresh_list2, 0);
		open.findViewById(R.id.catch_btn).performClick();
		assertEquals("您还没有添加技能—“保洁”，请在卖家身份的桌面上添加",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		// The refused catch leaves the broadcast untouched, still bc_send.
		assertEquals("bc_send", newest(consumer, true).status);

		GlobalValue.getInstance().userServerCategories.add(tile(skill(server)));
		// Another provider catches the need through move() while this screen still shows it open;
		// the test expects move to return 0.
		assertEquals(0, move(other, newest(consumer, true).id, "bc_catch"));
		open.findViewById(R.id.catch_btn).performClick();// the list still shows it open
		ok();
		StandIn.until(() -> "抢单失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The stale catch fails with a toast, and the need stays with the other provider.
		assertEquals(other, newest(consumer, true).need.toUser.id);
	}

	@Test
	public void needCaughtFromItsDetailCanBeDeniedByItsOwner() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		as(server);
		GlobalValue.getInstance().userServerCategories.add(tile(skill(server)));
		NearbyOrderActivity nearby = Robolectric.buildActivity(NearbyOrderActivity.class).setup().get();
		row(nearby, R.id.pull_refresh_list2, 0).performClick();
		final NeedDetailActivity detail = next(nearby, NeedDetailActivity.class);
		// Before any catch, the detail's primary button offers 立即抢单.
		assertEquals("立即抢单", text(detail, R.id.button3_1));
		tap(detail, R.id.button3_1);
		ok();
		StandIn.until(() -> detail.isFinishing());
		// A catch confirmed from the detail marks the need with isBroadcastCatch 1.
		assertEquals(1, newest(consumer, true).need.isBroadcastCatch);

		as(consumer);
		// The consumer opens the caught order from the first row of their orders list.
		OrderDetailActivity caught = open(orders(true), 0);
		tap(caught, R.id.button3);// 拒绝抢单
		ok();
		assertEquals("温馨提示：您拒绝了抢单，可重新发布！", text(reopen(caught), R.id.warmTips));
		// Denying shows the consumer the repost tip and turns the server's order to bc_deny.
		assertEquals("bc_deny", newest(server, false).status);
	}

	@Test
	public void bookingIsCommentedFromItsDetailThroughTheCommentScreen() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		int skillId = skill(server);
		need(consumer, server, skillId, ApiConfig.PRICE_TYPE_NORMAL_PERHOUR);
		int order = newest(consumer, true).id;
		// The order is moved straight to p2p_agree and then p2p_waitcomment, so the detail opens
		// on the comment step.
		assertEquals(0, move(server, order, "p2p_agree"));
		assertEquals(0, move(consumer, order, "p2p_waitcomment"));// NeedDetail's 支付
		as(server);
		GlobalValue.getInstance().userServerCategories.add(tile(skillId));
		NeedListActivity list = needList();
		row(list, R.id.pull_refresh_list1, 0).performClick();
		final NeedDetailActivity detail = next(list, NeedDetailActivity.class);
		assertEquals("请评价一下买家吧", text(detail, R.id.button3_1));
		tap(detail, R.id.button3_1);
		// The comment screen is started for a result, so its intent is read from the for-result
		// record.
		Intent in = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("STC", in.getStringExtra("commentType"));
		assertEquals(consumer, ((UserModel) in.getSerializableExtra("toUserId")).id);
		final CommentActivity c = Robolectric.buildActivity(CommentActivity.class, in).setup().get();
		((RatingBar) c.findViewById(R.id.ratingBar1)).setProgress(3);
		((EditText) c.findViewById(R.id.editText1)).setText("好沟通");
		tap(c, R.id.button1_1);
		ok();
		StandIn.until(() -> c.isFinishing());
		// Robolectric does not pass the result between the two activities by itself. The result
		// CommentActivity set is therefore handed to the detail with receiveResult, and only after
		// that is the detail expected to finish.
		shadowOf(detail).receiveResult(in, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		StandIn.until(() -> detail.isFinishing());
		assertEquals("p2p_server_commented", newest(server, false).status);
		tap(detail, R.id.user);// the buyer's page lists the comments they received
		final MsgActivity page = next(detail, MsgActivity.class);
		// The buyer's page counter reads (1) once the new comment is loaded.
		StandIn.until(() -> "(1)".equals(text(page, R.id.tv_msg_cotent_num)));
	}

	@Test
	public void aPageAfterAFailedReloadComesInOnTheListsThreadAndOpensTheNeedsItShows() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		int skillId = skill(server);
		need(consumer, server, skillId, ApiConfig.PRICE_TYPE_NORMAL_PERHOUR);
		as(server);
		GlobalValue.getInstance().userServerCategories.add(tile(skillId));
		final NeedListActivity list = needList();
		// Fetching row 0 ensures the first page loaded before the newer booking exists, so only a
		// later request can show it.
		row(list, R.id.pull_refresh_list1, 0);
		need(consumer, server, skillId, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);// a newer booking

		// Inside this block the downward pull reloads the list, and the reload is expected to
		// fail, which the load-failure image shows.
		StandIn.apiAt(StandIn.nowhere(), () -> {
			pull(list, R.id.pull_refresh_list1, 200);
			StandIn.until(() -> list.findViewById(R.id.img_load_failure).getVisibility() == View.VISIBLE);
			return null;
		});
		// The upward pull after the failure asks for the next page. Once all calls are done, the
		// ListView's count must still equal its adapter's count, so the rows are expected to
		// change on the list's thread.
		pull(list, R.id.pull_refresh_list1, -200);
		StandIn.callsDone();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list1)).getRefreshableView();
		assertEquals(rows.getCount(), rows.getAdapter().getCount());// rows change where the list is told of it

		// Both bookings are now listed: row 0 is the newer per-count one, priced in 元/次, and its
		// click must open that need and not the older per-hour one.
		row(list, R.id.pull_refresh_list1, 1);
		assertEquals("元/次", ((TextView) row(list, R.id.pull_refresh_list1, 0).findViewById(R.id.price_subfix)).getText().toString());
		row(list, R.id.pull_refresh_list1, 0).performClick();
		NeedModel opened = (NeedModel) shadowOf(list).getNextStartedActivity().getSerializableExtra("need");
		assertEquals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT, opened.priceType);
	}

	@Test
	public void answersThatComeAfterTheListsAreLeftAreLetBe() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		int skillId = skill(server);
		need(consumer, server, skillId, ApiConfig.PRICE_TYPE_NORMAL_PERHOUR);
		as(server);
		GlobalValue.getInstance().userServerCategories.add(tile(skillId));
		final Intent toList = toNeedList();
		// The list is built and destroyed at once, first with answers that succeed and then with
		// failing ones; each time the test expects lateAnswers to return an empty list.
		for (boolean fail : new boolean[] { false, true })
			assertEquals(Collections.emptyList(), StandIn.lateAnswers(fail,
					() -> Robolectric.buildActivity(NeedListActivity.class, toList).setup().pause().stop().destroy()));
	}
}
