/*
 * Drives NearbyOrderActivity, the list of other users' broadcast needs, against the backend
 * reached through ApiClent. One logged-in user first broadcasts needs. A second user then opens
 * the list, taps rows, pulls to reload or load more, and catches a need. Login, row waiting,
 * dialog confirmation and need or skill setup come from helpers in OrderDetailActivityTest.
 * Failures are produced by running steps inside StandIn.apiAt with another answer source, so the
 * tests check what the screen shows afterwards: the failure image, the row contents or a toast.
 */
package com.bravirex.helpcommunity.activity;

import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.as;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.need;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.ok;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.row;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.skill;
import static com.bravirex.helpcommunity.activity.OrderDetailActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 附近需求: the broadcast needs of others, to open or catch. */
@RunWith(RobolectricTestRunner.class)
public class NearbyOrderActivityTest {

	/** A broadcast need as FastOrderActivity sends it, in 洗衣. */
	private static void broadcast(int consumer, String desc) throws Exception {
		NeedModel n = new NeedModel();
		// Both ids start at ApiConfig.ID_READY_INSERT, as need() and skill() in
		// OrderDetailActivityTest do for a record being created.
		n.id = n.orderId = ApiConfig.ID_READY_INSERT;
		n.category.id = 102;
		n.desc = desc;
		n.price = 30;
		n.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERCNT;
		n.isBroadcast = 1;
		n.status = ApiConfig.NEED_BC_SEND;
		StandIn.Answer sent = new StandIn.Answer();
		ApiClent.sendNeedBroadcast(PostParams.sendNeedBroadcastPosts(consumer, n), sent);
		// A res of 0 is the success answer; any other code stops the test here, before a screen is
		// built on missing data.
		assertEquals(0, sent.res().res);
	}

	/** Row i's need text, and the need its tap opens. */
	private static void opensItsOwnNeed(NearbyOrderActivity nearby, int i) throws Exception {
		View row = row(nearby, R.id.pull_refresh_list2, i);
		row.performClick();
		// The tap starts the detail for a result, and its "need" extra is the model bound to that
		// row. Comparing its desc with the row's own text catches a row that opens a neighbouring
		// need.
		NeedModel opened = (NeedModel) shadowOf(nearby).getNextStartedActivityForResult().intent.getSerializableExtra("need");
		assertEquals(((TextView) row.findViewById(R.id.tv_content)).getText().toString(), opened.desc);
	}

	@Test
	public void anUnreadableNeedIsSkippedAndAPullUpAfterAFailedReloadStartsAtTheTop() throws Exception {
		int consumer = StandIn.logIn("求助者");
		broadcast(consumer, "洗窗帘" + consumer);
		broadcast(consumer, "洗床单" + consumer);
		broadcast(consumer, "洗\"羽绒服\""); // the newest; its quotes do not survive the list's reading
		as(StandIn.logIn("帮手"));
		NearbyOrderActivity nearby = Robolectric.buildActivity(NearbyOrderActivity.class).setup().get();
		// Rows 0 and 1 must each still open their own need, so skipping the unreadable entry does
		// not shift the mapping between rows and needs.
		opensItsOwnNeed(nearby, 0);
		opensItsOwnNeed(nearby, 1);

		// The pull-down reload runs while the API points at StandIn.nowhere(). The block returns
		// only once the failure image is visible.
		StandIn.apiAt(StandIn.nowhere(), () -> {
			StandIn.drag(nearby.findViewById(R.id.pull_refresh_list2), 100, 400);
			StandIn.until(() -> nearby.findViewById(R.id.img_load_failure).getVisibility() == View.VISIBLE);
			return null;
		});
		// The pull-up is made back on the normal API, after the failed reload.
		StandIn.drag(nearby.findViewById(R.id.pull_refresh_list2), 400, 100);
		Thread.sleep(1000);
		ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.pull_refresh_list2)).getRefreshableView();
		assertEquals(0, list.getAdapter().getCount()); // rows change only when the UI thread runs
		// When the UI thread runs, row 0 must again open its own need. So the load after the
		// failure started from the top rather than after rows the failed reload had dropped.
		opensItsOwnNeed(nearby, 0);
	}

	@Test
	public void aFirstLoadAnsweredWithSomethingOtherThanAListShowsTheRetryImage() throws Exception {
		as(StandIn.logIn("帮手"));
		// The whole first load, including the wait for the failure image, happens while answers
		// come from StandIn.notAList().
		final NearbyOrderActivity nearby = StandIn.apiAt(StandIn.notAList(), () -> {
			NearbyOrderActivity n = Robolectric.buildActivity(NearbyOrderActivity.class).setup().get();
			StandIn.until(() -> n.findViewById(R.id.img_load_failure).getVisibility() == View.VISIBLE);
			return n;
		});
		// The loading image must be gone once the retry image shows, so the two are never visible
		// together.
		assertEquals(View.GONE, nearby.findViewById(R.id.img_loading).getVisibility());
	}

	@Test
	public void confirmingACatchClosesTheDialog() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		as(server);
		// The server gets a 保洁 tile for its new skill, matching the need's category 101. as()
		// cleared the tile list just before.
		GlobalValue.getInstance().userServerCategories.add(tile(skill(server)));
		NearbyOrderActivity nearby = Robolectric.buildActivity(NearbyOrderActivity.class).setup().get();
		row(nearby, R.id.pull_refresh_list2, 0).findViewById(R.id.catch_btn).performClick();
		ok();
		// The confirm dialog must already be closed when the tap returns, before the answer's
		// toast arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		StandIn.until(() -> "抢单成功!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
