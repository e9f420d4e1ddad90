/*
 * Books a provider's skill through ServerDetailActivity and DirectOrderInputActivity under
 * Robolectric. offered logs in a provider, adds a 保洁 skill at the current position and reads it
 * back from the server; it keeps the provider so a test can switch back to them. bookingForm opens
 * the detail screen as a demander and follows its 预约 intent into the form. The tests check three
 * cases: a sent booking opens OrderDetailActivity and shows up in the provider's NeedListActivity;
 * a booking without a time is refused, and leaving asks first; a refused booking leaves the form
 * open.
 */
package com.bravirex.helpcommunity.activity;

import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 4: book one provider (ServerDetail 预约 ▸ DirectOrderInput ▸ OrderDetail; the provider sees it). */
@RunWith(RobolectricTestRunner.class)
public class DirectOrderInputActivityTest {

	/**
	 * Set by offered and read later, after another user has logged in in its place.
	 */
	private UserModel provider;

	/** A provider's skill (保洁, 50 元/小时) as the server list hands it to the detail screen. */
	private SkillModel offered() throws Exception {
		int id = StandIn.logIn("阿姨");
		// This is read right after the provider's login, while GlobalValue still holds the
		// provider.
		provider = GlobalValue.getInstance().me;
		SkillModel skill = new SkillModel();
		skill.id = ApiConfig.ID_READY_INSERT;
		skill.category.id = 101;
		skill.desc = "日常保洁";
		skill.price = 50;
		skill.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERHOUR;
		// The skill sits at the current position, which both screens then show as 梧桐苑.
		skill.position = GlobalValue.getInstance().getMyCurrentPosition();
		StandIn.Answer added = new StandIn.Answer(), got = new StandIn.Answer();
		ApiClent.addUserSkill(PostParams.addUserSkillPosts(id, skill), added);
		// The skill is read back from the server by its new id, and model(0, ...) takes the first
		// entry of that answer as a SkillModel.
		ApiClent.getUserSkillById(PostParams.getUserSkillByIdPosts(id, added.res().extras.id), got);
		return got.model(0, SkillModel.class);
	}

	/** The booking form, opened from the provider's detail screen. */
	private static DirectOrderInputActivity bookingForm(SkillModel skill) {
		Intent fromList = new Intent(RuntimeEnvironment.getApplication(), ServerDetailActivity.class)
				.putExtra("skill", skill).putExtra("identity", "demander").putExtra("state", "待预约");
		ServerDetailActivity detail = Robolectric.buildActivity(ServerDetailActivity.class, fromList).setup().get();
		// The 预约 button starts the form, and the form is built from exactly the intent the detail
		// screen started.
		detail.findViewById(R.id.button3_1).performClick(); // 预约
		Intent toForm = shadowOf(detail).getNextStartedActivity();
		return Robolectric.buildActivity(DirectOrderInputActivity.class, toForm).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aBookedProviderSeesTheBookingAmongWhoBookedThem() throws Exception {
		SkillModel skill = offered();
		StandIn.logIn("顾客");
		final DirectOrderInputActivity form = bookingForm(skill);
		assertEquals("保洁", text(form, R.id.tv_content));
		// The price 50 shows as 50.0, followed by the per-hour unit 元/小时.
		assertEquals("50.0元/小时", text(form, R.id.tv_price));
		assertEquals("梧桐苑", text(form, R.id.tv_position));
		((TextView) form.findViewById(R.id.tv_time)).setText("2016-6-1  10:00"); // as MyTimePicker saves it
		((EditText) form.findViewById(R.id.tv_des)).setText("两居室，周末上午");
		form.findViewById(R.id.button1_1).performClick(); // 发布
		// the answer closes the form, then opens the order on its own thread
		StandIn.until(() -> form.isFinishing() && shadowOf(form).peekNextStartedActivity() != null);

		OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		assertEquals("待回应", text(order, R.id.status_1));
		assertFalse(text(order, R.id.orderNumber).isEmpty());
		assertEquals("保洁", text(order, R.id.serverContent));
		assertEquals("50.0元/小时", text(order, R.id.serverPrice));
		assertEquals("2016-6-1  10:00", text(order, R.id.serverTime));
		assertEquals("梧桐苑", text(order, R.id.serverLocation));

		// the provider's desktop tile of that skill ▸ 谁预约我
		GlobalValue gc = GlobalValue.getInstance();
		// The current user switches back to the provider by setting GlobalValue directly, so the
		// needs screen loads the provider's bookings.
		gc.userId = provider.id;
		gc.me = provider;
		Intent fromTile = new Intent(RuntimeEnvironment.getApplication(), NeedListActivity.class)
				.putExtra("category", skill.category).putExtra("skillId", skill.id);
		NeedListActivity needs = Robolectric.buildActivity(NeedListActivity.class, fromTile).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lay out before the rows come on the answer's thread
		final AdapterView<?> bookedMe = ((PullToRefreshListView) needs.findViewById(R.id.pull_refresh_list1)).getRefreshableView();
		StandIn.until(() -> bookedMe.getAdapter().getCount() == 1);
		// The row shows who booked, the consumer, and the description typed into the form.
		assertEquals("顾客", texts(bookedMe, R.id.name).get(0));
		assertEquals("两居室，周末上午", texts(bookedMe, R.id.tv_content).get(0));
	}

	@Test
	public void aBookingWithoutATimeIsNotSentAndLeavingAsksFirst() throws Exception {
		SkillModel skill = offered();
		StandIn.logIn("顾客");
		DirectOrderInputActivity form = bookingForm(skill);
		// No time has been set, so the form refuses with a toast and stays open.
		form.findViewById(R.id.button1_1).performClick();
		assertEquals("选择服务时间，保证订单有效", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		form.findViewById(R.id.back_btn).performClick();
		assertEquals("确定要放弃编辑并退出吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok)).performClick();
		assertTrue(form.isFinishing());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
		StandIn.Answer bookedMe = new StandIn.Answer();
		// The server's list of bookings of this skill for the provider is empty, so nothing was
		// sent.
		ApiClent.getNeedsP2p(PostParams.getNeedsP2pPosts(provider.id, skill.id, 0, ApiConfig.CNT_PER_LOAD), new android.os.Bundle(), bookedMe);
		assertEquals(0, bookedMe.data().length());
	}

	@Test
	public void aRefusedBookingIsReportedAndTheFormStays() throws Exception {
		// No other user logs in, so the provider books their own service and the server refuses
		// it.
		SkillModel skill = offered(); // the provider books their own service
		final DirectOrderInputActivity form = bookingForm(skill);
		form.findViewById(R.id.rl_direct).performClick(); // a tap on the background, no view has focus
		((TextView) form.findViewById(R.id.tv_time)).setText("2016-6-1  10:00");
		form.findViewById(R.id.button1_1).performClick();
		// On refusal, the form shows 发布失败，请重试, closes its latest dialog and stays open.
		StandIn.until(() -> "发布失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}
}
