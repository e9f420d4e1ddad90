/*
 * Robolectric tests for the skill detail screen, driven with real API calls through ApiClent.
 * offered() has a provider log in, publish a skill and read it back. A second user then logs in,
 * and open() starts the screen with that skill as its "skill" extra. The three tests check the
 * fields the screen shows, the booking and favourite controls, and how the comment list behaves
 * when it cannot read the comment page.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.CommentModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerDetailActivityTest {

	/** A provider's skill as the lists hand it over. */
	private static SkillModel offered() throws Exception {
		// StandIn.logIn returns the logged-in user's id, and the skill is stored under that id.
		int server = StandIn.logIn("阿姨");
		SkillModel skill = new SkillModel();
		// ID_READY_INSERT marks the skill as new. The server's id for it comes back in the add
		// answer's extras.
		skill.id = ApiConfig.ID_READY_INSERT;
		skill.category.id = 101;
		skill.desc = "日常保洁，自带工具";
		skill.price = 50;
		skill.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERHOUR;
		skill.serverTime = "09:00 - 17:00";
		skill.isUseTools = 1;
		skill.position = GlobalValue.getInstance().getMyCurrentPosition();
		StandIn.Answer added = new StandIn.Answer(), got = new StandIn.Answer();
		// The skill is read back by the new id rather than returning the local object, so the
		// model carries what the server filled in. The third test relies on skill.user.id from
		// this copy.
		ApiClent.addUserSkill(PostParams.addUserSkillPosts(server, skill), added);
		ApiClent.getUserSkillById(PostParams.getUserSkillByIdPosts(server, added.res().extras.id), got);
		return got.model(0, SkillModel.class);
	}

	private static ServerDetailActivity open(SkillModel skill) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ServerDetailActivity.class).putExtra("skill", skill);
		// setup() takes the activity through create, start and resume, so its views are filled
		// before findViewById is called.
		return Robolectric.buildActivity(ServerDetailActivity.class, in).setup().get();
	}

	private static String text(ServerDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSkillAndBookingOpensTheOrderForm() throws Exception {
		SkillModel skill = offered();
		StandIn.logIn("顾客");
		ServerDetailActivity a = open(skill);
		// Category 101 shows as "保洁"; the search-suggestion test in ServerListActivityTest expects
		// the same id for that name.
		assertEquals("保洁", text(a, R.id.serverType));
		// The int price 50 is shown in float form, "50.0", and PRICE_TYPE_NORMAL_PERHOUR gives the
		// per-hour unit.
		assertEquals("50.0", text(a, R.id.price));
		assertEquals("元/小时", text(a, R.id.price_unit));
		assertEquals("阿姨", text(a, R.id.name));
		assertEquals("日常保洁，自带工具", text(a, R.id.serverDescription));
		// isUseTools = 1 in offered() is what yields this label.
		assertEquals("提供服务工具", text(a, R.id.isOffer));
		assertEquals("0条评价", text(a, R.id.commentsNumbers));

		a.findViewById(R.id.button3_1).performClick(); // 预约
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DirectOrderInputActivity.class.getName(), next.getComponent().getClassName());
		// The order form receives the skill under the key "skillModel", not "skill", and is
		// matched by id only.
		assertEquals(skill.id, ((SkillModel) next.getSerializableExtra("skillModel")).id);
	}

	@Test
	public void favouriteTickSavesTheSkillAndUntickRemovesIt() throws Exception {
		final SkillModel skill = offered();
		final int me = StandIn.logIn("顾客");
		ServerDetailActivity a = open(skill);
		a.findViewById(R.id.check_like).performClick();
		// The favourite call is asynchronous, so the test waits for the success toast before
		// reading the collection.
		StandIn.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.Answer saved = new StandIn.Answer();
		// This reads the first page of the consumer's collection, starting at 0 and holding
		// CNT_PER_LOAD entries.
		ApiClent.getUserSkillCollection(PostParams.getUserSkillCollectionPosts(me, 0, 0, ApiConfig.CNT_PER_LOAD), new Bundle(), saved);
		assertEquals(skill.id, saved.model(0, SkillModel.class).id);

		a.findViewById(R.id.check_like).performClick();
		StandIn.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.Answer removed = new StandIn.Answer();
		ApiClent.getUserSkillCollection(PostParams.getUserSkillCollectionPosts(me, 0, 0, ApiConfig.CNT_PER_LOAD), new Bundle(), removed);
		assertEquals(0, removed.data().length());
	}

	@Test
	public void aCommentPageItCannotReadShowsTheFailureImage() throws Exception {
		SkillModel skill = offered();
		// The second text contains double quotes. With it on the page, the comment list is
		// expected to show its failure image instead of rows.
		for (String text : new String[] { "很好", "说好的\"准时\"，真准时" }) {
			StandIn.logIn("老顾客");
			CommentModel said = new CommentModel();
			said.toUser.id = skill.user.id;
			said.categoryId = skill.category.id;
			said.text = text;
			said.point = 5;
			said.type = "CTS";
			StandIn.Answer sent = new StandIn.Answer();
			ApiClent.sendCategoryComment(PostParams.sendCategoryCommentPosts(GlobalValue.getInstance().userId, said), sent);
			// Each send's answer is taken before the next login, so both comments exist when the
			// list loads.
			sent.res();
		}
		StandIn.logIn("顾客");
		ServerDetailActivity a = open(skill);
		a.findViewById(R.id.commentsNumbersGo).performClick();
		final CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		StandIn.until(() -> list.findViewById(R.id.img_load_failure).getVisibility() == View.VISIBLE);
		// The loading image must be hidden once the failure image is up, so the two never show
		// together.
		assertEquals(View.GONE, list.findViewById(R.id.img_loading).getVisibility());
	}
}
