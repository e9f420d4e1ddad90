/*
 * Tests ReportActivity as opened from three detail screens: a skill, a need and a second-hand
 * item. Each test creates the item through ApiClent as one user, logs in as another, and hands the
 * item as the server returns it to the detail screen in its intent. reportFrom clicks the detail's
 * report button and builds ReportActivity from the intent that click started. submitted presses
 * submit and waits for the screen to finish with the success toast. Between those steps the tests
 * check the refusals for a missing reason and an empty own reason, and a send that fails and is
 * then repeated.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: report a skill, a need or a second-hand item from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	/** The report screen the detail screen's 举报 opens. */
	private static ReportActivity reportFrom(Class<? extends Activity> detail, String key, java.io.Serializable shown) {
		// The extra key ("skill", "need" or "shand") must be the one the detail activity reads, or
		// its setup gets no item to show.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), detail).putExtra(key, shown);
		Activity screen = Robolectric.buildActivity(detail, in).setup().get();
		screen.findViewById(R.id.btn_report).performClick();
		// The report screen is built from the intent the report button started, so it gets
		// whatever the detail screen put in it.
		return Robolectric.buildActivity(ReportActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	private static void submitted(final ReportActivity report) throws Exception {
		report.findViewById(R.id.right_btn).performClick(); // 提交
		// The submit is answered asynchronously, so the toast is read only once the screen is
		// finishing.
		StandIn.until(report::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/** A skill a provider offers, as the stand-in gives it back, with a customer logged in. */
	private static SkillModel aProvidersSkill() throws Exception {
		// The provider's id is needed to add the skill and read it back; the later login as 顾客
		// makes the customer the one who reports.
		int provider = StandIn.logIn("阿姨");
		SkillModel skill = new SkillModel();
		skill.id = ApiConfig.ID_READY_INSERT;
		skill.category.id = 101;
		skill.desc = "日常保洁";
		skill.priceType = ApiConfig.PRICE_TYPE_MEET;
		StandIn.Answer added = new StandIn.Answer(), got = new StandIn.Answer();
		ApiClent.addUserSkill(PostParams.addUserSkillPosts(provider, skill), added);
		// The id carried in the add answer's extras is used to read the skill back, so the detail
		// screen gets what the server stored rather than the local object.
		ApiClent.getUserSkillById(PostParams.getUserSkillByIdPosts(provider, added.res().extras.id), got);
		StandIn.logIn("顾客");
		return got.model(0, SkillModel.class);
	}

	@Test
	public void aProvidersSkillIsReportedForAChosenReason() throws Exception {
		SkillModel skill = aProvidersSkill();
		// The phone is set on the global user before the report screen opens, and the screen is
		// expected to show it in tv_phone.
		GlobalValue.getInstance().me.tel = "13912345678";

		ReportActivity report = reportFrom(ServerDetailActivity.class, "skill", skill);
		assertEquals("13912345678", ((TextView) report.findViewById(R.id.tv_phone)).getText().toString());
		// With no reason chosen, the submit is refused with a toast and the screen stays open.
		report.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
		report.findViewById(R.id.report_two).performClick(); // 疑似诈骗
		submitted(report);
	}

	@Test
	public void aNeedIsReportedWithAReasonOfOnesOwnAndASecondHandItemWithAChosenOne() throws Exception {
		int owner = StandIn.logIn("邻居");
		NeedModel need = new NeedModel();
		need.id = need.orderId = ApiConfig.ID_READY_INSERT;
		need.category.id = 101;
		need.desc = "找人打扫";
		need.priceType = ApiConfig.PRICE_TYPE_MEET;
		need.status = ApiConfig.NEED_BC_SEND;
		need.isBroadcast = 1;
		StandIn.Answer sent = new StandIn.Answer();
		// The need is sent as a broadcast; its server id comes back in the answer's extras and is
		// used to find it in the list below.
		ApiClent.sendNeedBroadcast(PostParams.sendNeedBroadcastPosts(owner, need), sent);
		int needId = sent.res().extras.id;
		SHandModel sofa = new SHandModel();
		sofa.title = "旧沙发";
		sofa.sellPrice = 100;
		sofa.category.id = 3;
		sofa.position = GlobalValue.getInstance().getMyCurrentPosition();
		StandIn.Answer sold = new StandIn.Answer();
		ApiClent.sendSecondHand(PostParams.sendSecondHandPosts(owner, sofa), sold);
		int sofaId = sold.res().extras.id;
		int me = StandIn.logIn("顾客");

		StandIn.Answer needs = new StandIn.Answer();
		// The need is looked up by id among the category-101 broadcast needs; if it is missing,
		// shownNeed stays null.
		ApiClent.getNeedsBroadcast(PostParams.getNeedsBroadcastPosts(me, 101, 0, 50), new Bundle(), needs);
		NeedModel shownNeed = null;
		for (int i = 0; i < needs.data().length(); i++)
			if (needs.model(i, NeedModel.class).id == needId)
				shownNeed = needs.model(i, NeedModel.class);
		ReportActivity report = reportFrom(NeedDetailActivity.class, "need", shownNeed);
		// Choosing 其他 requires typed text: with edt_report empty, the submit gets 请填写举报原因 and the
		// screen stays open.
		report.findViewById(R.id.report_six).performClick(); // 其他
		report.findViewById(R.id.right_btn).performClick();
		assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
		((EditText) report.findViewById(R.id.edt_report)).setText("重复发布");
		submitted(report);

		StandIn.Answer items = new StandIn.Answer();
		// The sofa is found by the id from its send answer, among category-3 items read as the
		// customer.
		ApiClent.getSecondHands(PostParams.getSecondHandsPosts(me, 3, 0, 50, 0, "", 0f, "byNewly", 0f, 0f), items);
		SHandModel shownSofa = null;
		for (int i = 0; i < items.data().length(); i++)
			if (items.model(i, SHandModel.class).id == sofaId)
				shownSofa = items.model(i, SHandModel.class);
		report = reportFrom(SHandDetailActivity.class, "shand", shownSofa);
		// an item's report sends the reason string, which is the word its button shows
		assertEquals("疑似诈骗", ((TextView) report.findViewById(R.id.report_two)).getText().toString());
		assertEquals("疑似诈骗", report.getString(R.string.ReportReason2));
		report.findViewById(R.id.report_two).performClick();
		submitted(report);
	}

	@Test
	public void aReportTheServerCannotTakeSaysSoAndCanBeSentAgain() throws Exception {
		SkillModel skill = aProvidersSkill();

		ReportActivity report = reportFrom(ServerDetailActivity.class, "skill", skill);
		report.findViewById(R.id.report_two).performClick(); // 疑似诈骗
		// Inside StandIn.apiAt(StandIn.nowhere(), …) the submit ends in the 提交失败 toast. Once the
		// block returns, the same screen, still open with its reason chosen, submits successfully.
		StandIn.apiAt(StandIn.nowhere(), () -> {
			report.findViewById(R.id.right_btn).performClick();
			StandIn.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(report.isFinishing());
		submitted(report);
	}
}
