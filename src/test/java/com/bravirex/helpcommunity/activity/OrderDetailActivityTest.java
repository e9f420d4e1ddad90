/*
 * Runs the order life cycle end to end through the real screens. Needs and moves are sent to the
 * backend through ApiClent. MainActivity's Orders tab, OrderDetailActivity, its dialogs and
 * CommentActivity are then built one after another with Robolectric, each from the Intent the
 * previous one started. GlobalValue is the shared state: as() sets the logged-in user, and home()
 * saves it so the next MainActivity reads it back. A test switches sides by calling as() again
 * before opening a tab. The public static helpers are reused by the other activity tests.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.OrderModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.beecloud.BCPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Publishing a need and running its order from the Orders tab, as the two users see it. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	/** The app logged in as this user, gc.me as LoginActivity takes it from getUserInfo. */
	public static void as(int userId) throws Exception {
		StandIn.Answer info = new StandIn.Answer();
		// The user's record is fetched from the backend, so gc.me carries server-side fields such
		// as xmpp_uid that later assertions read.
		ApiClent.getUserInfo(PostParams.getUserInfoPosts(userId), info);
		GlobalValue gc = GlobalValue.getInstance();
		gc.me = info.model(0, UserModel.class);
		gc.userId = userId;
		// Cleared so the previous user's server tiles do not carry over; tests that need a tile
		// add it after calling as().
		gc.userServerCategories.clear();
	}

	/** The launcher screen for the logged-in user (it reloads gc from the saved state). */
	public static MainActivity home() {
		// Without this save, the new MainActivity would reload an older user than the one as()
		// just set.
		GlobalValue.getInstance().saveToLocal(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The Orders tab, on the server side after 切换卖家. */
	public static MainActivity orders(boolean consumer) {
		MainActivity main = home();
		// right_btn switches the desktop to the server side before the Orders tab is opened.
		if (!consumer)
			tap(main, R.id.right_btn);
		// Idling lets the work posted by the switch finish before the tab is tapped.
		ShadowLooper.idleMainLooper();
		tap(main, R.id.ll_order_list);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Row i of a pull-to-refresh list, once its answer is in and laid out. */
	public static View row(Activity a, int listId, final int i) throws Exception {
		final ListView l = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		StandIn.until(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);// lets the list lay out
			// Row i must be both counted by the adapter and laid out as a child. A count alone
			// would leave getChildAt(i) null.
			return l.getAdapter() != null && l.getAdapter().getCount() > i && l.getChildCount() > i;
		});
		return l.getChildAt(i);
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes and consumes the next started Intent, so each started screen can be followed only
		// once.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void ok() {
		// Confirms the most recent dialog, which is how every move in these tests is confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/** Row i of the Orders tab opened as OrderFragment opens it. */
	public static OrderDetailActivity open(MainActivity main, int i) throws Exception {
		// The list id follows the side: identity "consumer" uses list 1, and any other identity
		// uses list 2.
		row(main, main.identity.equals("consumer") ? R.id.pull_refresh_list1 : R.id.pull_refresh_list2, i).performClick();
		return next(main, OrderDetailActivity.class);
	}

	/** A move's answer closes the detail, then starts MainActivity on the answer's thread: waits for and takes that start. */
	public static Intent moved(final OrderDetailActivity od) throws Exception {
		// Both checks are needed, because peeking before the start is queued would give null or
		// another screen's Intent.
		StandIn.until(() -> od.isFinishing() && shadowOf(od).peekNextStartedActivity() != null
				&& MainActivity.class.getName().equals(shadowOf(od).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(od).getNextStartedActivity();
	}

	/** After a move the detail closes and brings back the Orders tab of the same side. */
	public static OrderDetailActivity reopen(final OrderDetailActivity moved) throws Exception {
		// MainActivity is built from the Intent the move started, so it comes back on the same
		// side. Row 0 is then opened, which in these tests is the order just moved.
		return open(Robolectric.buildActivity(MainActivity.class, moved(moved)).setup().get(), 0);
	}

	/** The detail's comment button, CommentActivity filled in and its result handed back. */
	static void comment(final OrderDetailActivity od, int stars, String text) throws Exception {
		// On an order waiting for a comment, button3_1 is the comment button, and it starts
		// CommentActivity for a result.
		tap(od, R.id.button3_1);
		Intent in = shadowOf(od).getNextStartedActivityForResult().intent;
		final CommentActivity c = Robolectric.buildActivity(CommentActivity.class, in).setup().get();
		((RatingBar) c.findViewById(R.id.ratingBar1)).setProgress(stars);
		((EditText) c.findViewById(R.id.editText1)).setText(text);
		tap(c, R.id.button1_1);
		// Confirms the dialog that the submit button raises.
		ok();
		StandIn.until(() -> c.isFinishing());
		// The result is handed back by hand, since each screen here is built on its own and
		// nothing delivers one screen's result to another.
		shadowOf(od).receiveResult(in, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	public static int skill(int server) throws Exception {
		SkillModel skill = new SkillModel();
		skill.id = ApiConfig.ID_READY_INSERT;
		skill.category.id = 101;
		skill.desc = "日常保洁";
		skill.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERHOUR;
		StandIn.Answer added = new StandIn.Answer();
		ApiClent.addUserSkill(PostParams.addUserSkillPosts(server, skill), added);
		// The new skill's id comes back in the answer's extras. need() and tile() take it as their
		// skillId.
		return added.res().extras.id;
	}

	/** A booking as DirectOrderInputActivity sends it (target 0 = a broadcast as FastOrderActivity sends it). */
	public static void need(int consumer, int target, int skillId, String priceType) throws Exception {
		NeedModel n = new NeedModel();
		n.id = n.orderId = ApiConfig.ID_READY_INSERT;
		n.category.id = 101;
		n.desc = "打扫厨房";
		n.serverTime = "2016-6-1  10:00";
		n.price = 40;
		n.priceType = priceType;
		n.skillId = skillId;
		// target 0 selects the broadcast path (isBroadcast 1, NEED_BC_SEND); any other target is a
		// direct booking with NEED_P2P_SEND sent to that user.
		n.isBroadcast = target == 0 ? 1 : 0;
		n.status = target == 0 ? ApiConfig.NEED_BC_SEND : ApiConfig.NEED_P2P_SEND;
		StandIn.Answer sent = new StandIn.Answer();
		if (target == 0)
			ApiClent.sendNeedBroadcast(PostParams.sendNeedBroadcastPosts(consumer, n), sent);
		else
			ApiClent.sendNeedP2p(PostParams.sendNeedP2pPosts(consumer, target, n), sent);
		// res 0 is success; a refused need stops the test during setup.
		assertEquals(0, sent.res().res);
	}

	/** The server desktop tile of a 保洁 skill, as MessageUpdateService loads it into gc. */
	public static UserCategory tile(int skillId) {
		UserCategory uc = new UserCategory();
		uc.category = new SkillCategoryModel();
		uc.category.id = 101;
		uc.category.text = "保洁";
		uc.skillId = skillId;
		// Category 101 matches the one need() sends, so the tile and the need share a category.
		return uc;
	}

	/** A meet-price booking the server agreed to, opened by the consumer, its pay button tapped. */
	private static OrderDetailActivity meetToPay(int consumer, int server) throws Exception {
		need(consumer, server, 0, ApiConfig.PRICE_TYPE_MEET);
		// The server agrees through the backend directly, without going through its own screens.
		assertEquals(0, move(server, newest(consumer, true).id, "p2p_agree"));
		as(consumer);
		OrderDetailActivity meet = open(orders(true), 0);
		// On an agreed order, button4 is the pay button. The caller chooses online or offline on
		// the dialog it raises.
		tap(meet, R.id.button4);
		return meet;
	}

	/** The user's newest order as the stand-in keeps it. */
	public static OrderModel newest(int userId, boolean consumer) throws Exception {
		StandIn.Answer a = new StandIn.Answer();
		// Only model 0 of the answer is read; the consumer flag picks which side's orders are
		// listed.
		ApiClent.getUserOrders(PostParams.getUserOrdersPosts(userId, consumer, "", 0, 1), new Bundle(), a);
		return a.model(0, OrderModel.class);
	}

	public static int move(int userId, int orderId, String status) throws Exception {
		StandIn.Answer a = new StandIn.Answer();
		ApiClent.updateNeedOrder(PostParams.updateNeedOrderPosts(userId, orderId, status, "", ""), a);
		// Returns the backend's res code; tests assert 0 before going on.
		return a.res().res;
	}

	@Test
	public void needPublishedFromTheFindTabOrAServerListIsShownAsItsOrder() throws Exception {
		as(StandIn.logIn("求助者"));
		SkillCategoryModel clean = new SkillCategoryModel();
		clean.id = 101;
		clean.text = "保洁";
		// gc.categories is replaced by one group whose only child is 保洁 with id 101.
		Map<String, Object> home = new HashMap<String, Object>();
		home.put("parent", new SkillCategoryModel());
		home.put("childs", new ArrayList<SkillCategoryModel>(Arrays.asList(clean)));
		GlobalValue.getInstance().categories.clear();
		GlobalValue.getInstance().categories.add(home);

		MainActivity main = home();
		tap(main, R.id.ll_nearby);
		final FastOrderActivity f = next(main, FastOrderActivity.class);
		((TextView) f.findViewById(R.id.ac_category)).setText("保洁");
		((EditText) f.findViewById(R.id.description)).setText("打扫两居室");
		((EditText) f.findViewById(R.id.price)).setText("30");
		((TextView) f.findViewById(R.id.time_choose)).setText("2016-6-1  10:00");
		tap(f, R.id.button1_1);
		// The form finishes once the broadcast is answered, and only then has it started the
		// detail.
		StandIn.until(() -> f.isFinishing());
		OrderDetailActivity shown = next(f, OrderDetailActivity.class);
		assertEquals("已发布", text(shown, R.id.status_1));
		// The 30 typed into the form comes back as 30.0 per time.
		assertEquals("30.0元/次", text(shown, R.id.serverPrice));
		assertFalse(text(shown, R.id.orderNumber).isEmpty());
		assertNull(shown.findViewById(R.id.communicate_actionbar));
		tap(shown, R.id.right_btn);
		// On the published detail, right_btn starts AppealActivity.
		assertEquals(AppealActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

		MainActivity tab = orders(true);
		tap(tab, R.id.btn2);// 待抢单
		OrderDetailActivity od = open(tab, 0);
		// The tab's row shows the same order number as the detail that was shown right after
		// publishing.
		assertEquals(text(shown, R.id.orderNumber), text(od, R.id.orderNumber));
		assertEquals("取消订单", text(od, R.id.button1_2));

		SkillCategoryModel nanny = new SkillCategoryModel();// a category nobody offers here
		nanny.id = 104;
		nanny.text = "月嫂";
		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class,
				new Intent(main, ServerListActivity.class).putExtra("category", nanny)).setup().get();
		// With nobody offering 月嫂, btn_send opens the publish form with that category already
		// filled in.
		tap(list, R.id.btn_send);
		assertEquals("月嫂", text(next(list, FastOrderActivity.class), R.id.ac_category));
	}

	@Test
	public void bookingIsAgreedPaidServedCommentedByBothAndFinished() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		need(consumer, server, skill(server), ApiConfig.PRICE_TYPE_NORMAL_PERHOUR);
		as(server);
		// Kept so the consumer's chat can be checked to go to this user's XMPP id.
		String serverJid = GlobalValue.getInstance().me.xmpp_uid;
		OrderDetailActivity od = open(orders(false), 0);
		assertEquals("同意订单", text(od, R.id.button4));
		tap(od, R.id.button4);
		ok();
		// Waits for the agreement's answer. The Intent is dropped because the consumer side is
		// opened next.
		moved(od);

		as(consumer);
		OrderDetailActivity agreed = open(orders(true), 0);
		assertEquals("温馨提示：订单被确认接受，请先选择支付方式", text(agreed, R.id.warmTips));
		tap(agreed, R.id.button2);// 私聊
		Intent chat = shadowOf(agreed).getNextStartedActivity();
		assertEquals(WechatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(serverJid, chat.getStringExtra("to"));
		tap(agreed, R.id.button4);// 支付
		Dialog way = ShadowDialog.getLatestDialog();
		way.findViewById(R.id.rl_way1).performClick();// 现金
		way.findViewById(R.id.btn_ok).performClick();
		// Cash pay finishes the detail and reopens the tab, where row 0 is now the paid order.
		OrderDetailActivity paid = reopen(agreed);
		assertEquals("现金支付", text(paid, R.id.pay_content));
		assertEquals("确认服务", text(paid, R.id.button3_1));
		tap(paid, R.id.button3_1);
		ok();
		OrderDetailActivity served = reopen(paid);
		// Four stars is read back at the end as a rating of 4.0.
		comment(served, 4, "很仔细");

		as(server);
		OrderDetailActivity toComment = open(orders(false), 0);
		assertEquals("温馨提示：买家已经完成评论，请评价一下买家吧！", text(toComment, R.id.warmTips));
		comment(toComment, 5, "爽快");
		final OrderDetailActivity done = reopen(toComment);
		assertEquals("温馨提示：双方互评，订单完成！", text(done, R.id.warmTips));
		assertNull(done.findViewById(R.id.communicate_actionbar));
		// The comment section is shown only after the detail loads it, so the test waits for it.
		StandIn.until(() -> done.findViewById(R.id.rl_comment).getVisibility() == View.VISIBLE);
		assertEquals("很仔细", text(done, R.id.comment));
		// The finished order shows the consumer's comment and rating, not the server's 5 stars.
		assertEquals(4f, ((RatingBar) done.findViewById(R.id.point)).getRating(), 0f);
	}

	@Test
	public void caughtBroadcastIsAgreedPaidFreeAndServed() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		// A free-priced broadcast; later, paying takes only a confirmation.
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_FREE);
		as(server);
		GlobalValue.getInstance().userServerCategories.add(tile(skill(server)));
		MainActivity desk = home();
		tap(desk, R.id.right_btn);// 切换卖家
		ShadowLooper.idleMainLooper();
		tap(desk, R.id.rl_nearby);// 附近需求
		NearbyOrderActivity nearby = next(desk, NearbyOrderActivity.class);
		// The catch button sits inside row 0, so the row is fetched first and the button tapped,
		// not the row itself.
		row(nearby, R.id.pull_refresh_list2, 0).findViewById(R.id.catch_btn).performClick();
		ok();
		StandIn.until(() -> "抢单成功!".equals(ShadowToast.getTextOfLatestToast()));

		as(consumer);
		MainActivity tab = orders(true);
		tap(tab, R.id.btn3);// 待回应
		OrderDetailActivity caught = open(tab, 0);
		assertEquals("温馨提示：已有人抢单，请选择回应！", text(caught, R.id.warmTips));
		tap(caught, R.id.button4);// 同意抢单
		ok();
		OrderDetailActivity agreed = reopen(caught);
		tap(agreed, R.id.button4);// 支付
		ok();// 免费
		OrderDetailActivity paid = reopen(agreed);
		assertEquals("免费", text(paid, R.id.pay_content));
		// Free pay moves the order straight to bc_waitserver.
		assertEquals("bc_waitserver", newest(consumer, true).status);

		as(server);
		OrderDetailActivity serving = open(orders(false), 0);
		assertEquals("温馨提示：买家已付款，请按时提供服务", text(serving, R.id.warmTips));
		assertEquals("找ta聊天", text(serving, R.id.button2));// no move for the server here

		as(consumer);
		OrderDetailActivity served = open(orders(true), 0);
		tap(served, R.id.button3_1);// 确认服务
		ok();
		assertEquals("温馨提示：服务完成，评价一下卖家的服务吧！", text(reopen(served), R.id.warmTips));
	}

	@Test
	public void meetPaidOfflineSettlesButOnlinePayNeedsAWayAndIsDoneOnlyWhenTheServicePays() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		OrderDetailActivity meet = meetToPay(consumer, server);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();// 线下
		// Choosing offline settles a meet-price order, and the detail shows 面谈 as its pay content.
		assertEquals("面谈", text(reopen(meet), R.id.pay_content));

		need(consumer, server, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		assertEquals(0, move(server, newest(consumer, true).id, "p2p_agree"));
		OrderDetailActivity online = open(orders(true), 0);
		tap(online, R.id.button4);
		Dialog way = ShadowDialog.getLatestDialog();
		way.findViewById(R.id.btn_ok).performClick();
		// OK with no way chosen keeps the dialog up and asks for a way.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		way.findViewById(R.id.rl_way2).performClick();// 支付宝
		way.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		// Paying online without a paid bill only shows the failure toast. The detail stays open
		// and the status stays p2p_agree.
		assertEquals("支付失败, 原因: 未支付, 支付服务未接入，订单未付款", ShadowToast.getTextOfLatestToast());
		assertFalse(online.isFinishing());
		assertEquals("p2p_agree", newest(consumer, true).status);

		BCPay.markPaidForTest(text(online, R.id.orderNumber));// the payment service takes this bill
		tap(online, R.id.button4);
		way = ShadowDialog.getLatestDialog();
		way.findViewById(R.id.rl_way2).performClick();
		way.findViewById(R.id.btn_ok).performClick();
		// Each idle moves the main looper's clock one second so the repeated status queries run.
		// The wait ends once the detail finishes on the paid bill.
		StandIn.until(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);// it asks the backend each second, three times
			return online.isFinishing();
		});
		assertEquals("支付成功,稍后查看订单列表状态", ShadowToast.getTextOfLatestToast());
		// After a successful payment the detail starts MainActivity to go back to the list.
		assertEquals(MainActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelNeedsAReasonThatTheOtherSideReads() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		need(consumer, server, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		assertEquals(0, move(server, newest(consumer, true).id, "p2p_agree"));
		as(server);
		OrderDetailActivity od = open(orders(false), 0);
		tap(od, R.id.button3_2);// 退单
		Dialog reasons = ShadowDialog.getLatestDialog();
		reasons.findViewById(R.id.btn_ok).performClick();
		// OK without a reason is refused with a toast. rl_reason2 is then picked and sent.
		assertEquals("请选择退单原因", ShadowToast.getTextOfLatestToast());
		reasons.findViewById(R.id.rl_reason2).performClick();
		reasons.findViewById(R.id.btn_ok).performClick();
		moved(od);

		as(consumer);
		OrderDetailActivity cancelled = open(orders(true), 0);
		assertEquals("温馨提示：对方已进行退单，订单结束！", text(cancelled, R.id.warmTips));
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.rl_cancel).getVisibility());
		// The reason picked by the server, rl_reason2, is shown to the consumer as 距离太远.
		assertEquals("距离太远", text(cancelled, R.id.cancel_content));
		assertNull(cancelled.findViewById(R.id.communicate_actionbar));
	}

	@Test
	public void moveOfAScreenLeftOpenIsRefusedOnceTheOrderMovedOn() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		need(consumer, 0, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		as(consumer);
		OrderDetailActivity od = open(orders(true), 0);
		// The catch happens after the consumer's detail was opened, so that screen still offers a
		// cancel that no longer fits.
		assertEquals(0, move(server, newest(consumer, true).id, "bc_catch"));
		tap(od, R.id.button1_2);// 取消订单
		ok();
		StandIn.until(() -> od.isFinishing());
		assertEquals("操作失败!", ShadowToast.getTextOfLatestToast());
		// The refused cancel left the order at bc_catch.
		assertEquals("bc_catch", newest(consumer, true).status);
	}

	@Test
	public void meetPayAsksAgainForAPriceOfOnlyAPointAndSaysWhenTheServerCannotBeReached() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		OrderDetailActivity meet = meetToPay(consumer, server);
		ok();// 线上
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.edt_price)).setText(".");
		price.findViewById(R.id.btn_OK).performClick();
		assertEquals("请填写大于0的付款金额", ShadowToast.getTextOfLatestToast());
		price.findViewById(R.id.btn_cancel).performClick();

		// The pay dialog is opened again, and this time offline is chosen while the API points at
		// StandIn.nowhere().
		tap(meet, R.id.button4);
		StandIn.apiAt(StandIn.nowhere(), () -> {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();// 线下
			StandIn.until(() -> "操作失败!".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());// the wait is over
		assertFalse(meet.isFinishing());
		// The failed offline choice left the order at p2p_agree.
		assertEquals("p2p_agree", newest(consumer, true).status);
	}

	@Test
	public void aCommentIsPostedOnceForItsConfirmation() throws Exception {
		int consumer = StandIn.logIn("求助者"), server = StandIn.logIn("帮手");
		need(consumer, server, 0, ApiConfig.PRICE_TYPE_NORMAL_PERCNT);
		int order = newest(consumer, true).id;
		assertEquals(0, move(server, order, "p2p_agree"));
		// Setting p2p_waitcomment through the backend puts the order at the comment step without
		// the pay screens.
		assertEquals(0, move(consumer, order, "p2p_waitcomment"));
		as(consumer);
		OrderDetailActivity od = open(orders(true), 0);
		tap(od, R.id.button3_1);
		final CommentActivity c = Robolectric.buildActivity(CommentActivity.class, shadowOf(od).getNextStartedActivityForResult().intent).setup().get();
		((RatingBar) c.findViewById(R.id.ratingBar1)).setProgress(4);
		((EditText) c.findViewById(R.id.editText1)).setText("很仔细");
		tap(c, R.id.button1_1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		assertFalse(confirm.isShowing());// no second tap can post it again
		StandIn.until(() -> c.isFinishing());
	}
}
