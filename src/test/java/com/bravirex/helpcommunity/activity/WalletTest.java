/*
 * Creates real earnings on the server, then drives the wallet screens reached from the Me tab:
 * AccountMoneyActivity and, from it, IncomeActivity, WithdrawDepositActivity with
 * PayAccountActivity, and WithdrawRecordsActivity. earn() books a 40 元 job between a new consumer
 * and the logged-in user and moves its order through each status with move(). account() opens the
 * wallet through MainActivity and waits until the balance has loaded. Each child screen is built
 * from the intent its parent recorded, and results are forwarded by hand with receiveResult.
 */
package com.bravirex.helpcommunity.activity;

import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.fragment.ConsumerDesktopTest;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.OrderModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 19: Me ▸ 切换 ▸ 我的金额: income, payout account, withdrawal and its record. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Sets the order to status as userId and fails, with status as the message, unless the
	 * answer's res is 0; payWay is given only on the paying step.
	 */
	private static void move(int userId, int orderId, String status, String payWay) throws Exception {
		StandIn.Answer a = new StandIn.Answer();
		ApiClent.updateNeedOrder(PostParams.updateNeedOrderPosts(userId, orderId, status, "", payWay), a);
		assertEquals(status, 0, a.res().res);
	}

	/** A booking of this server paid online (40 元) and commented on by both sides: the server earns it. */
	private static void earn(int server) throws Exception {
		// A second account is needed because the order runs between two users.
		int consumer = StandIn.register(StandIn.tel());
		NeedModel need = new NeedModel();
		need.id = ApiConfig.ID_READY_INSERT;
		need.orderId = ApiConfig.ID_READY_INSERT;
		need.category.id = 202;
		need.desc = "修空调";
		need.price = 40;
		need.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERCNT;
		need.status = "p2p_send";
		StandIn.Answer sent = new StandIn.Answer();
		ApiClent.sendNeedP2p(PostParams.sendNeedP2pPosts(consumer, server, need), sent);
		sent.res();
		StandIn.Answer orders = new StandIn.Answer();
		ApiClent.getUserOrders(PostParams.getUserOrdersPosts(server, false, "", 0, 10), new Bundle(), orders);
		// The logged-in user was just registered with a fresh number, so the first order in its
		// list is the one just sent.
		int orderId = orders.model(0, OrderModel.class).id;
		// The order of moves matters. The server accepts, the consumer pays online and then moves
		// the order on and comments, and the server comments last; each step is checked inside
		// move().
		move(server, orderId, "p2p_agree", "");
		move(consumer, orderId, "p2p_waitserver", "支付宝支付");
		move(consumer, orderId, "p2p_waitcomment", "");
		move(consumer, orderId, "p2p_consumer_commented", "");
		move(server, orderId, "p2p_server_commented", "");
	}

	private static ListView list(android.app.Activity a) {
		// The rows are in the ListView that PullToRefreshListView wraps, not in the wrapper
		// itself.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list1)).getRefreshableView();
	}

	private static AccountMoneyActivity account() throws Exception {
		final MainActivity main = ConsumerDesktopTest.openMain();
		main.findViewById(R.id.ll_me).performClick();
		// The Me tab's views exist only after the tab is built, so the test waits for the button
		// before tapping it.
		StandIn.until(() -> main.findViewById(R.id.btn_person_server) != null);
		main.findViewById(R.id.btn_person_server).performClick();
		StandIn.until(() -> main.findViewById(R.id.tv_money_value) != null
				&& ((TextView) main.findViewById(R.id.tv_money_value)).getText().toString().endsWith(" 元")
				&& !((TextView) main.findViewById(R.id.tv_money_value)).getText().toString().equals("0 元"));// the layout's text until the user info arrives
		main.findViewById(R.id.rl_money).performClick();
		// The wallet screen is built from the intent that the money row started.
		return Robolectric.buildActivity(AccountMoneyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void earnedMoneyIsListedAndAWithdrawalToANewAccountIsRecorded() throws Exception {
		int me = StandIn.logIn("师傅");
		earn(me);
		AccountMoneyActivity account = account();
		// The 40 元 booking gives a balance of exactly 40.
		assertEquals(40f, GlobalValue.getInstance().me.cash, 0.001f);

		account.findViewById(R.id.rl_money_IO).performClick();
		IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
		final ListView incomes = list(income);
		StandIn.until(() -> incomes.getAdapter().getCount() == 1);
		// texts collects R.id.cash from each row; income shows a plus sign and two decimals.
		assertEquals(Arrays.asList("+40.00元"), texts(incomes, R.id.cash));

		account.findViewById(R.id.rl_withdraw_deposit).performClick();
		final WithdrawDepositActivity withdraw = Robolectric.buildActivity(WithdrawDepositActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		final TextView payout = (TextView) withdraw.findViewById(R.id.tv_withdraw_deposit_account);
		// A fixed pause followed by a looper run lets the screen's first answer arrive. No payout
		// account is set yet, so the label asks for one.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals("请设置提现账户", payout.getText().toString());
		payout.performClick();
		Intent toPay = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		final PayAccountActivity pay = Robolectric.buildActivity(PayAccountActivity.class, toPay).setup().get();
		((EditText) pay.findViewById(R.id.edt_name)).setText("王五");
		((EditText) pay.findViewById(R.id.edt_id_number)).setText("310101199001011234");
		((EditText) pay.findViewById(R.id.edt_account)).setText("wang@example.com");
		pay.findViewById(R.id.btn_ok).performClick();
		StandIn.until(() -> pay.isFinishing());
		// Forwarding the account screen's result puts the new account on the withdrawal screen.
		shadowOf(withdraw).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("wang@example.com", payout.getText().toString());

		((EditText) withdraw.findViewById(R.id.edt_money)).setText("15");
		// 15 元 is withdrawn from the 40, and the screen closes once the withdrawal is done.
		withdraw.findViewById(R.id.btn_ok).performClick();
		StandIn.until(() -> withdraw.isFinishing());
		account.findViewById(R.id.rl_withdraw_Records).performClick();
		WithdrawRecordsActivity records = Robolectric.buildActivity(WithdrawRecordsActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		final ListView withdrawals = list(records);
		StandIn.until(() -> withdrawals.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("-15.00元"), texts(withdrawals, R.id.cash));
		// The record shows -15.00元, and the balance drops from 40 to 25.
		assertEquals(25f, GlobalValue.getInstance().me.cash, 0.001f);
	}

	@Test
	public void anEmptyLedgerShowsTheNoDataPictureAndAnIncompleteAccountIsRefused() throws Exception {
		StandIn.logIn("新师傅");
		// A newly registered user has no bookings, so both lists end on the no-data picture.
		AccountMoneyActivity account = account();
		account.findViewById(R.id.rl_money_IO).performClick();
		final IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
		StandIn.until(() -> income.findViewById(R.id.img_no_data).getVisibility() == View.VISIBLE);
		// The loading picture is hidden once the empty answer is shown.
		assertEquals(View.GONE, income.findViewById(R.id.img_loading).getVisibility());
		account.findViewById(R.id.rl_withdraw_Records).performClick();
		final WithdrawRecordsActivity records = Robolectric.buildActivity(WithdrawRecordsActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		StandIn.until(() -> records.findViewById(R.id.img_no_data).getVisibility() == View.VISIBLE);

		// The account screen is built directly with prefilled extras; the empty idNumber leaves
		// the form incomplete.
		PayAccountActivity pay = Robolectric.buildActivity(PayAccountActivity.class, new Intent(account, PayAccountActivity.class)
				.putExtra("name", "王五").putExtra("idNumber", "").putExtra("payAccount", "wang@example.com")).setup().get();
		assertEquals("wang@example.com", ((EditText) pay.findViewById(R.id.edt_account)).getText().toString());
		pay.findViewById(R.id.btn_ok).performClick();
		assertEquals("请先填写完整信息", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the screen open so the user can complete the form.
		assertFalse(pay.isFinishing());
	}
}
