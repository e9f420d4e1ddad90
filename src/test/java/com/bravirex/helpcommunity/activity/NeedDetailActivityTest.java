/*
 * Checks a catch tapped on NeedDetailActivity, opened from the nearby list, in two failing cases:
 * when the backend cannot be reached, and when another user has already caught the need. In both
 * cases the wait dialog must end with a failure toast and the detail must stay open. The order
 * ends up belonging to the user who caught it first.
 */
package com.bravirex.helpcommunity.activity;

import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.as;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.move;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.need;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.newest;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.next;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.ok;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.row;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.skill;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.tap;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A move made from a need's detail that does not go through. */
@RunWith(RobolectricTestRunner.class)
public class NeedDetailActivityTest {

	@Test
	public void aCatchTheServerCannotTakeOrRefusesEndsTheWaitAndSaysSo() throws Exception {
		// The consumer broadcasts, and other and server are two users who may both catch the need.
		int consumer = StandIn.logIn("求助者"), other = StandIn.logIn("快手"), server = StandIn.logIn("帮手");
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		as(server);
		GlobalValue.getInstance().userServerCategories.add(tile(skill(server)));
		NearbyOrderActivity nearby = Robolectric.buildActivity(NearbyOrderActivity.class).setup().get();
		row(nearby, R.id.pull_refresh_list2, 0).performClick();
		NeedDetailActivity detail = next(nearby, NeedDetailActivity.class);
		tap(detail, R.id.button3_1);// 立即抢单
		// The confirm is sent while the API points at StandIn.nowhere(), so only the failure toast
		// can end the wait.
		StandIn.apiAt(StandIn.nowhere(), () -> {
			ok();
			StandIn.until(() -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());// the wait is over
		assertFalse(detail.isFinishing());

		// Another user catches the order directly through the backend while the detail still shows
		// the need as open.
		assertEquals(0, move(other, newest(consumer, true).id, "bc_catch"));
		// Resetting means the following wait can only be satisfied by the second tap's toast, not
		// the first one's.
		ShadowToast.reset();
		tap(detail, R.id.button3_1);// the detail still shows it open
		ok();
		StandIn.until(() -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The refused catch left the order alone: its target user is still the one who caught
		// first.
		assertEquals(other, newest(consumer, true).need.toUser.id);
	}
}
