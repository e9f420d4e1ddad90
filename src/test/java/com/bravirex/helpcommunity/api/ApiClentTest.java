/*
 * Runs the app's request calls against an ApiServer started once for the class, then reads each
 * answer into models the way callers do. Each call gets a fresh Answer whose latch is released by
 * whichever callback fires, so a test blocks in data() or res() until the reply lands on the
 * client's thread. Users are registered with phone numbers drawn from a clock-seeded counter, so
 * repeated runs against a server that is still up do not collide. The tests walk the login, need,
 * comment, second-hand and location flows and check which side may move each order on.
 */
package com.bravirex.helpcommunity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bravirex.helpcommunity.user.model.CommentModel;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.OrderModel;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.SHandOrderModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UpdateResModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.DesUtils;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.bravirex.helpcommunity.util.Md5;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;

/** The app's API path (ApiClent → JsonClient → APIHttpClient → DesUtils) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClentTest {
	/**
	 * Seeded from nanoTime modulo 100000 and incremented before each use, then padded to 8 digits
	 * after a 3-digit prefix. For example, 4242 yields 13900004243 in register.
	 */
	private static int telSeq = (int) (System.nanoTime() % 100000);

	@BeforeClass
	public static void startStandIn() throws Exception {
		ApiServer.ensureStarted();
	}

	/** One answer; JsonClient calls back on its own thread. */
	static class Answer implements ApiClent.ClientCallback, ApiClent.ClientCallbackWithMark {
		/**
		 * A count of one means the first callback releases the wait. A failure or error leaves
		 * data null, so reading from it throws instead of hanging. The countDown/await pair also
		 * makes data, written on the callback thread, visible to the test thread.
		 */
		private final CountDownLatch done = new CountDownLatch(1);
		private JSONArray data;

		public void onSuccess(String method, JSONArray dataArray) {
			data = dataArray;
			done.countDown();
		}

		public void onFailure(String method, String responseString) {
			done.countDown();
		}

		public void onError(String method, Exception ex) {
			done.countDown();
		}

		/**
		 * The marked variants ignore the Bundle and reuse the plain handling, so one Answer serves
		 * both callback interfaces.
		 */
		public void onSuccess(String method, Bundle mark, JSONArray dataArray) {
			onSuccess(method, dataArray);
		}

		public void onFailure(String method, Bundle mark, String responseString) {
			onFailure(method, responseString);
		}

		public void onError(String method, Bundle mark, Exception ex) {
			onError(method, ex);
		}

		JSONArray data() throws Exception {
			// Waits at most 10 s and fails with "no answer" if no callback comes in that time.
			assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
			return data;
		}

		/** Element i as the list callers read it (replaceArrayJsonStr, then Gson). */
		<T> T model(int i, Class<T> type) throws Exception {
			// Element i first goes through replaceArrayJsonStr, which turns a list sent as a
			// quoted string (such as pics) into a real JSON array, so Gson can map it onto a List
			// field.
			return GsonObject.fromJsonStr(ApiClent.replaceArrayJsonStr(data().getString(i)), type);
		}

		UpdateResModel res() throws Exception {
			// Write-style calls answer with one status object at index 0, read without the array
			// rewrite. Its res is 0 when the server accepts and 1 when it refuses in these tests.
			return GsonObject.fromJsonStr(data().getString(0), UpdateResModel.class);
		}
	}

	/**
	 * Registers a fresh number with the MD5 of "pw" plus the number as password, then saves the
	 * name with a separate call. It returns the id taken from the register answer's extras.
	 */
	private static int register(String name) throws Exception {
		String tel = "139" + String.format("%08d", ++telSeq);
		Answer a = new Answer();
		ApiClent.userRegister(PostParams.userRegisterPosts(0, tel, Md5.EncoderByMd5("pw" + tel), "x" + tel, "xp"), a);
		int id = a.res().extras.id;
		UserModel me = new UserModel();
		me.name = name;
		Answer saved = new Answer();
		ApiClent.saveUserInfo(PostParams.saveUserInfoPosts(id, me), saved);
		assertEquals(0, saved.res().res);
		return id;
	}

	@Test
	public void desReachesTheStandInAndMd5IsLowercaseHex() throws Exception {
		String body = "{\"desc\":\"打扫卫生 & more\",\"userId\":7}";
		// DesUtils encrypts and the server's own decrypt reverses it, so getting the same string
		// back shows both sides agree on cipher and text encoding, including non-ASCII characters
		// and "&".
		assertEquals(body, ApiServer.decrypt(DesUtils.encrypt(body, "key"), "key"));
		// The expected value is the standard MD5 digest of "123456" in lowercase hex.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5.EncoderByMd5("123456"));
	}

	@Test
	public void replaceArrayJsonStrTurnsStringifiedPictureListsIntoLists() {
		// pics holds a JSON string containing an array. After the rewrite, Gson reads it as a list
		// of two strings that are still percent-encoded, and "[]" becomes an empty list rather
		// than null.
		NeedModel two = GsonObject.fromJsonStr(ApiClent.replaceArrayJsonStr(
				"{\"pics\":\"[\\\"http%3A%2F%2Fh%2F1\\\",\\\"http%3A%2F%2Fh%2F2\\\"]\",\"desc\":\"x\"}"), NeedModel.class);
		assertEquals(Arrays.asList("http%3A%2F%2Fh%2F1", "http%3A%2F%2Fh%2F2"), two.pics);
		NeedModel none = GsonObject.fromJsonStr(ApiClent.replaceArrayJsonStr("{\"pics\":\"[]\",\"desc\":\"x\"}"), NeedModel.class);
		assertEquals(0, none.pics.size());
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordOrTakenTelIsRefused() throws Exception {
		String tel = "138" + String.format("%08d", ++telSeq);
		Answer reg = new Answer(), again = new Answer(), login = new Answer(), wrong = new Answer(), info = new Answer();
		ApiClent.userRegister(PostParams.userRegisterPosts(0, tel, Md5.EncoderByMd5("secret"), "u" + tel, "xp"), reg);
		int id = reg.res().extras.id;
		assertEquals(0, reg.res().res);
		// The same number with another password and name is refused with res 1.
		ApiClent.userRegister(PostParams.userRegisterPosts(0, tel, Md5.EncoderByMd5("other"), "v" + tel, "xp"), again);
		assertEquals(1, again.res().res);

		ApiClent.userLogin(PostParams.userLoginPosts(ApiConfig.LOGIN_TYPE_LOCAL, tel, Md5.EncoderByMd5("secret")), login);
		assertEquals(0, login.res().res);
		assertEquals(id, login.res().extras.id);
		// Only the case of one letter differs, which gives a different MD5 and so a refused login.
		ApiClent.userLogin(PostParams.userLoginPosts(ApiConfig.LOGIN_TYPE_LOCAL, tel, Md5.EncoderByMd5("Secret")), wrong);
		assertEquals(1, wrong.res().res);

		ApiClent.getUserInfo(PostParams.getUserInfoPosts(id), info);
		UserModel me = info.model(0, UserModel.class);
		assertEquals(tel, me.tel);
		// The XMPP id is the fourth registration argument followed by the "@helpserver" suffix.
		assertEquals("u" + tel + "@helpserver", me.xmpp_uid);
	}

	@Test
	public void broadcastNeedIsListedCaughtAndMovedOnlyByTheRightSide() throws Exception {
		int consumer = register("求助者"), server = register("帮手");
		NeedModel need = new NeedModel();
		need.id = need.orderId = ApiConfig.ID_READY_INSERT;
		need.category.id = 101;
		need.desc = "周六上午打扫";
		need.price = 80;
		need.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERCNT;
		need.status = ApiConfig.NEED_BC_SEND;
		need.isBroadcast = 1;
		need.pics = Arrays.asList("http://pics/1.jpg", "http://pics/2.jpg");
		Answer sent = new Answer();
		ApiClent.sendNeedBroadcast(PostParams.sendNeedBroadcastPosts(consumer, need), sent);
		assertEquals(0, sent.res().res);
		assertFalse(sent.res().extras.orderSqueue.isEmpty());

		Answer list = new Answer();
		// Listed to the helper, the need shows the poster in who and the text of category 101, and
		// its pics must equal the list that was sent.
		ApiClent.getNeedsBroadcast(PostParams.getNeedsBroadcastPosts(server, 101, 0, ApiConfig.CNT_PER_LOAD), new Bundle(), list);
		NeedModel listed = list.model(0, NeedModel.class);
		assertEquals("周六上午打扫", listed.desc);
		assertEquals(consumer, listed.who.id);
		assertEquals("保洁", listed.category.text);
		assertEquals(need.pics, listed.pics);

		// Each step is tried first by the wrong side: the poster catching their own need and the
		// helper agreeing are both refused with 1, and the correct move after each refusal still
		// succeeds.
		assertEquals(1, move(consumer, listed.orderId, "bc_catch"));  // the owner cannot catch
		assertEquals(0, move(server, listed.orderId, "bc_catch"));
		assertEquals(1, move(server, listed.orderId, "bc_agree"));    // only the consumer agrees
		assertEquals(0, move(consumer, listed.orderId, "bc_agree"));

		Answer orders = new Answer();
		// The status filter joins two statuses with "|". The helper's orders then hold the caught
		// broadcast need, with order and need both at bc_agree and the helper as toUser.
		ApiClent.getUserOrders(PostParams.getUserOrdersPosts(server, false, "p2p_agree|bc_agree", 0, ApiConfig.CNT_PER_LOAD), new Bundle(), orders);
		OrderModel order = orders.model(0, OrderModel.class);
		assertEquals(listed.orderId, order.id);
		assertEquals("bc_agree", order.status);
		assertEquals("bc_agree", order.need.status);
		assertEquals(server, order.need.toUser.id);
		assertEquals(1, order.need.isBroadcastCatch);
	}

	/**
	 * Returns only the res code of the status change: 0 when accepted, 1 when refused.
	 */
	private static int move(int userId, int orderId, String status) throws Exception {
		Answer a = new Answer();
		ApiClent.updateNeedOrder(PostParams.updateNeedOrderPosts(userId, orderId, status, "", ""), a);
		return a.res().res;
	}

	@Test
	public void commentsAreListedForTheReceiverAndAveragedOnTheSkill() throws Exception {
		// Two users rate the same helper 4 and 2 in category 101, so the skill's average must be
		// (4 + 2) / 2 = 3 over 2 comments.
		int server = register("阿姨"), first = register("甲"), second = register("乙");
		SkillModel skill = new SkillModel();
		skill.id = ApiConfig.ID_READY_INSERT;
		skill.category.id = 101;
		skill.desc = "日常保洁";
		skill.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERHOUR;
		Answer added = new Answer();
		ApiClent.addUserSkill(PostParams.addUserSkillPosts(server, skill), added);
		assertEquals(0, added.res().res);
		comment(first, server, 4, "很仔细");
		comment(second, server, 2, "迟到了");

		Answer comments = new Answer();
		ApiClent.getCategoryComment(PostParams.getCategoryCommentPosts(server, 101, 0, ApiConfig.CNT_PER_LOAD), new Bundle(), comments);
		assertEquals(2, comments.data().length());
		// Comments come back newest first, so the one sent last is at index 0.
		CommentModel newest = comments.model(0, CommentModel.class);
		assertEquals("迟到了", newest.text);
		assertEquals("乙", newest.commenter.name);

		Answer skills = new Answer();
		ApiClent.getUserSkills(PostParams.getUserSkillsPosts(server), skills);
		SkillModel rated = skills.model(0, SkillModel.class);
		assertEquals(3f, rated.commentAvg, 0.001f);
		assertEquals(2, rated.commentCnt);
	}

	/**
	 * Sends a "CTS" comment in category 101 from one user to another and asserts the server
	 * accepted it.
	 */
	private static void comment(int from, int to, float point, String text) throws Exception {
		CommentModel c = new CommentModel();
		c.toUser.id = to;
		c.categoryId = 101;
		c.type = "CTS";
		c.point = point;
		c.text = text;
		Answer a = new Answer();
		ApiClent.sendCategoryComment(PostParams.sendCategoryCommentPosts(from, c), a);
		assertEquals(0, a.res().res);
	}

	@Test
	public void secondHandItemIsListedCaughtByABuyerAndClosedBySeller() throws Exception {
		int seller = register("卖家"), buyer = register("买家");
		SHandModel item = new SHandModel();
		item.title = "九成新婴儿车";
		item.category.id = 4;
		item.sellPrice = 120;
		item.pics = Arrays.asList("http://pics/a.jpg", "http://pics/b.jpg");
		Answer sent = new Answer();
		ApiClent.sendSecondHand(PostParams.sendSecondHandPosts(seller, item), sent);
		assertEquals(0, sent.res().res);

		Answer list = new Answer();
		// Lists category 4 as the buyer, newest first within ApiConfig.MAX_SEARCH_DISTANCE, so the
		// item just sent is the first entry.
		ApiClent.getSecondHands(PostParams.getSecondHandsPosts(buyer, 4, 0, ApiConfig.CNT_PER_LOAD, 0, "",
				ApiConfig.MAX_SEARCH_DISTANCE, ApiConfig.SHAND_ORDER_TYPE_NEWLY, 0, 0), list);
		SHandModel listed = list.model(0, SHandModel.class);
		assertEquals("九成新婴儿车", listed.title);
		assertEquals(seller, listed.who.id);
		assertEquals(item.pics, listed.pics);

		// The buyer catches the item, and then only the seller may finish it. Afterwards the
		// buyer's order list shows it finished, with the buyer as toUser.
		assertEquals(0, shMove(buyer, listed.orderId, ApiConfig.SHAND_BC_CATCH));
		assertEquals(1, shMove(buyer, listed.orderId, ApiConfig.SHAND_BC_FINISH));  // only the seller closes
		assertEquals(0, shMove(seller, listed.orderId, ApiConfig.SHAND_BC_FINISH));

		Answer orders = new Answer();
		ApiClent.getSecondHandOrders(PostParams.getSecondHandOrdersPosts(buyer, 0, ApiConfig.CNT_PER_LOAD), new Bundle(), orders);
		SHandOrderModel order = orders.model(0, SHandOrderModel.class);
		assertEquals(ApiConfig.SHAND_BC_FINISH, order.status);
		assertEquals(buyer, order.shand.toUser.id);
	}

	private static int shMove(int userId, int orderId, String status) throws Exception {
		Answer a = new Answer();
		ApiClent.updateSecondHandOrder(PostParams.updateSecondHandOrderPosts(userId, orderId, status), a);
		return a.res().res;
	}

	@Test
	public void locationFixSavesTheDevicePositionAndFindsNearbyCommunities() throws Exception {
		GlobalValue gc = GlobalValue.getInstance();
		gc.userId = register("新住户");
		gc.positionId = 0;
		gc.communities.clear();
		// Idling the main looper runs what startFound queued there. The loop then polls up to 100
		// times, 100 ms apart (10 s), until gc holds a position id and at least two communities.
		new PositionFound(RuntimeEnvironment.getApplication()).startFound();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 100 && (gc.positionId == 0 || gc.communities.size() < 2); i++)
			Thread.sleep(100);
		assertNotEquals(0, gc.positionId);
		assertEquals("上海市", gc.myCity.name);
		assertEquals(1, gc.userPositions.size());
		// Exactly one position is saved for the new user, and its latitude must match 31.2304 to
		// within 1e-6.
		assertEquals(31.2304, gc.userPositions.get(0).lat, 1e-6);
		assertTrue(gc.communities.get(0).lat != 0);
		// The first two communities must be in order of distance, nearest first.
		assertTrue(gc.communities.get(0).detail_info.distance <= gc.communities.get(1).detail_info.distance);
	}
}
