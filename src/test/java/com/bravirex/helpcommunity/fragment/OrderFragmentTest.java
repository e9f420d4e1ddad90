/*
 * Exercises the Orders tab of MainActivity for a consumer and a server. The consumer's status
 * filter buttons narrow the first list, the title menu switches to the second-hand list, and the
 * server's view hides one filter. Orders come from helpers shared with OrderDetailActivityTest,
 * and a second-hand item is posted through ApiClent directly. state() reads a row's status label
 * and count() the adapter size of a pull-to-refresh list, which is how filters are judged. Two
 * tests cover timing: filters tapped before an answer arrives, and answers arriving after the tab
 * is left.
 */
package com.bravirex.helpcommunity.fragment;

import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.as;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.home;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.move;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.need;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.newest;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.orders;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.row;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.activity.StandIn;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.OrderModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Orders tab: each side's lists with their status filters, and the second-hand orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

	private static String state(MainActivity main, int list, int i) throws Exception {
		// The list id picks the row, so the label comes from that list and not from another list
		// on the same tab.
		return ((TextView) row(main, list, i).findViewById(R.id.state)).getText().toString();
	}

	private static int count(MainActivity main, int list) {
		// The adapter's count is used rather than the visible children, so rows not yet laid out
		// still count.
		return ((PullToRefreshListView) main.findViewById(list)).getRefreshableView().getAdapter().getCount();
	}

	@Test
	public void statusFiltersShowEachSideItsOrdersAndTheSecondHandListItsItems() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		// The first need stays an open broadcast shown as 已发布; the second is a booking the server
		// agrees to, shown as 待支付.
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		need(consumer, server, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		assertEquals(0, move(server, newest(consumer, true).id, "p2p_agree"));
		SHandModel pram = new SHandModel();
		pram.title = "婴儿车";
		pram.category.text = "母婴";
		pram.sellPrice = 120;
		StandIn.Answer sold = new StandIn.Answer();
		ApiClent.sendSecondHand(PostParams.sendSecondHandPosts(consumer, pram), sold);
		// The test expects res 0 from the second-hand post before any screen is built.
		assertEquals(0, sold.res().res);

		as(consumer);
		MainActivity tab = orders(true);
		// Waiting for row 1 confirms that both orders loaded before filtering.
		row(tab, R.id.pull_refresh_list1, 1);
		tap(tab, R.id.btn2);// 待抢单
		StandIn.until(() -> count(tab, R.id.pull_refresh_list1) == 1);
		assertEquals("已发布", state(tab, R.id.pull_refresh_list1, 0));
		tap(tab, R.id.btn4);// 待支付
		StandIn.until(() -> count(tab, R.id.pull_refresh_list1) == 1 && "待支付".equals(state(tab, R.id.pull_refresh_list1, 0)));
		tap(tab, R.id.btn8);// 已取消
		// Nothing was cancelled, so the 已取消 filter shows the empty-state image.
		StandIn.until(() -> tab.findViewById(R.id.img_no_data).getVisibility() == View.VISIBLE);

		tap(tab, R.id.rl_title_text);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_line2).performClick();// 二手订单
		View item = row(tab, R.id.pull_refresh_list3, 0);
		// A sell price of 120 is shown as a float with 元, giving 120.0元.
		assertEquals("120.0元", ((TextView) item.findViewById(R.id.price_value)).getText().toString());
		((ListView) item.getParent()).performItemClick(item, 0, 0);
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals("婴儿车", ((SHandModel) detail.getSerializableExtra("shand")).title);

		as(server);
		MainActivity serverTab = orders(false);
		// The server's side has no 待抢单 filter, while their agreed order still shows 待支付.
		assertEquals(View.GONE, serverTab.findViewById(R.id.btn2).getVisibility());
		assertEquals("待支付", state(serverTab, R.id.pull_refresh_list2, 0));
		tap(serverTab, R.id.btn3);// 待回应: the server's caught broadcasts
		// The server caught no broadcast, so this filter shows its empty image.
		StandIn.until(() -> serverTab.findViewById(R.id.img_no_data2).getVisibility() == View.VISIBLE);
	}

	@Test
	public void twoFiltersTappedBeforeAnAnswerShowTheOrdersOfOneOnce() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		need(consumer, server, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		assertEquals(0, move(server, newest(consumer, true).id, "p2p_agree"));
		as(consumer);
		final MainActivity tab = orders(true);
		row(tab, R.id.pull_refresh_list1, 1);
		// The two filters are tapped back to back with no wait, so both requests can be pending at
		// once. After all calls finish, exactly one order must be listed, not the result of both
		// filters.
		tap(tab, R.id.btn2);// 待抢单
		tap(tab, R.id.btn4);// 待支付
		StandIn.callsDone();
		ShadowLooper.idleMainLooper();
		assertEquals(1, count(tab, R.id.pull_refresh_list1));
		String shown = state(tab, R.id.pull_refresh_list1, 0);
		row(tab, R.id.pull_refresh_list1, 0).performClick();
		OrderModel opened = (OrderModel) shadowOf(tab).getNextStartedActivity().getSerializableExtra("odata");
		// Whichever filter's answer was kept, the opened order must match the label shown: 已发布
		// goes with bc_send, anything else with p2p_agree.
		assertEquals(shown, "已发布".equals(shown) ? "bc_send" : "p2p_agree", opened.status);
	}

	@Test
	public void answersThatComeAfterTheTabIsLeftAreLetBe() throws Exception {
		as(StandIn.logIn("求助者"));
		final MainActivity main = home();
		// The Orders tab is opened and left for Home before its answers come, once with success
		// and once with failure; the test expects lateAnswers to return an empty list each time.
		for (boolean fail : new boolean[] { false, true })
			assertEquals(Collections.emptyList(), StandIn.lateAnswers(fail, () -> {
				tap(main, R.id.ll_order_list);
				ShadowLooper.idleMainLooper();// the tab asks for the orders
				tap(main, R.id.ll_home);
				ShadowLooper.idleMainLooper();// and is left before they come
				return null;
			}));
	}
}
