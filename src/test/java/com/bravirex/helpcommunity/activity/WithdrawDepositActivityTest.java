/*
 * Drives WithdrawDepositActivity under Robolectric against an ApiServer run in-process on PORT,
 * with a seed patched to hold user 7. Setup reuses a server already listening there; otherwise it
 * writes a patched seed to a temp file and starts one. It then points ApiConfig.API_URL at that
 * server, and teardown puts the old URL back. The test checks two refusals made on the client,
 * then a withdrawal that lowers the balance and finishes the activity, then a refusal from the
 * server when the local balance is stale.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WithdrawDepositActivityTest {

	/** A stand-in of its own whose seed holds user 7 with 50 元 and a payout account. */
	private static final int PORT = 18766;
	/**
	 * Captured when the instance is made, so restoreUrl puts back whatever URL was configured
	 * before setup overrode it.
	 */
	private final String apiUrl = ApiConfig.API_URL;

	@Before
	public void seededServer() throws Exception {
		// A successful connect means a server from an earlier test is still up on PORT, so the
		// seed is written and the server started only once per JVM, and server state carries over
		// between tests.
		try (Socket s = new Socket("127.0.0.1", PORT)) {
		} catch (Exception notYet) {
			String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
			// replaceFirst on the first "{" inserts a "user" array as the first key of the seed's
			// top-level object and leaves the rest of the seed as it was.
			seed = seed.replaceFirst("\\{", "{\"user\":[{\"id\":7,\"tel\":\"13900000007\",\"name\":\"王师傅\",\"cash\":50,"
					+ "\"positions\":[],\"payUserInfo\":{\"id\":7,\"payAccount\":\"wang@example.com\",\"name\":\"王五\"}}],");
			File f = File.createTempFile("seed", ".json");
			Files.write(f.toPath(), seed.getBytes(StandardCharsets.UTF_8));
			// The seed path is passed through a system property only while ApiServer.main runs,
			// then cleared so later starts do not pick it up.
			System.setProperty("helpcommunity.api.seed", f.getPath());
			ApiServer.main(new String[] { "" + PORT });
			System.clearProperty("helpcommunity.api.seed");
		}
		// Set on every run, including when the server was already up, so the activity always talks
		// to the local server.
		ApiConfig.API_URL = "http://127.0.0.1:" + PORT + "/server/server.php";
	}

	@After
	public void restoreUrl() {
		ApiConfig.API_URL = apiUrl;
	}

	/**
	 * Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each time so
	 * callbacks posted to the main thread run. If the expected toast never appears, the final
	 * assertEquals fails and shows the last toast.
	 */
	private static void waitFor(WithdrawDepositActivity a, String toast) throws Exception {
		for (int i = 0; i < 200 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void withdraw(WithdrawDepositActivity a, String money) {
		((EditText) a.findViewById(R.id.edt_money)).setText(money);
		a.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void aWithdrawalAboveTheBalanceIsRefusedAndOneWithinItGoesThrough() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		gc.userId = 7;
		gc.me = new UserModel();
		gc.me.id = 7;
		gc.me.cash = 50;
		WithdrawDepositActivity a = Robolectric.buildActivity(WithdrawDepositActivity.class).setup().get();
		TextView account = (TextView) a.findViewById(R.id.tv_withdraw_deposit_account);
		// The payout account arrives asynchronously, so the account view is polled the same way as
		// waitFor until it shows the seeded account.
		for (int i = 0; i < 200 && !account.getText().toString().equals("wang@example.com"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("wang@example.com", account.getText().toString());
		assertEquals("50.0 元", ((TextView) a.findViewById(R.id.tv_money_label)).getText().toString());

		// 80 is above the local balance of 50, and 0 counts as no amount. Both toasts are asserted
		// straight after the click without idling the looper, so they must come from checks made
		// in the click itself.
		withdraw(a, "80");
		assertEquals("提现金额不能超过余额", ShadowToast.getTextOfLatestToast());
		withdraw(a, "0");
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		withdraw(a, "30");
		waitFor(a, "提现申请已提交");
		assertTrue(a.isFinishing());
		// The withdrawal of 30 leaves the local balance at 50 − 30 = 20.
		assertEquals(20f, gc.me.cash, 0.001f);

		// a stale local balance: the server holds 20 元 now and refuses
		gc.me.cash = 50;
		WithdrawDepositActivity b = Robolectric.buildActivity(WithdrawDepositActivity.class).setup().get();
		withdraw(b, "30");
		waitFor(b, "提现失败");
		assertFalse(b.isFinishing());
	}
}
