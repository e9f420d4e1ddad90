/*
 * Drives the favourites screen under Robolectric against server data each test builds first.
 * collector has a provider add skills and a consumer save them, and the tests then open
 * CollectActivity either from the Me tab of MainActivity or directly. They check the rows, the
 * category filter, removal in edit mode, and the no-data and load-failure images. The helpers
 * follow one pattern: settle clears the main looper before rows arrive on the answer's thread, and
 * then shown waits for an exact row count before reading texts. stored asks the server itself, so
 * a removal is checked beyond what the screen shows.
 */
package com.bravirex.helpcommunity.activity;

import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.openMain;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.tap;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 14: favourites (Me ▸ 我的收藏 ▸ CollectActivity ▸ a provider; remove in edit mode). */
@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	/** A consumer who has collected one skill of a provider in each of these categories, in this order. */
	private static int collector(int... categoryIds) throws Exception {
		// A null desc overrides nothing, so every skill is described as 技能 followed by its
		// category id, for example 技能101.
		return collector(null, categoryIds);
	}

	/** The same, with desc as the description of the last one when it is given. */
	private static int collector(String desc, int... categoryIds) throws Exception {
		// The provider logs in first so the skills are theirs, and skills keeps the id the server
		// gives back for each one, in the same order as categoryIds.
		int provider = StandIn.logIn("阿姨");
		int[] skills = new int[categoryIds.length];
		for (int i = 0; i < categoryIds.length; i++) {
			SkillModel skill = new SkillModel();
			// The id starts as ApiConfig.ID_READY_INSERT; the real one is read from extras.id once
			// the add is answered.
			skill.id = ApiConfig.ID_READY_INSERT;
			skill.category.id = categoryIds[i];
			// Only the last skill takes desc: collector("擦窗\"不留痕\"", 101, 102) gives 技能101 and
			// then that text for the 102 skill.
			skill.desc = desc != null && i == categoryIds.length - 1 ? desc : "技能" + categoryIds[i];
			skill.priceType = ApiConfig.PRICE_TYPE_MEET;
			StandIn.Answer added = new StandIn.Answer();
			ApiClent.addUserSkill(PostParams.addUserSkillPosts(provider, skill), added);
			// res() is read inside the loop, so each skill's answer is taken before the next skill
			// is added.
			skills[i] = added.res().extras.id;
		}
		// The consumer logs in last, which leaves them as the current user for the screens the
		// test opens next.
		int me = StandIn.logIn("顾客");
		// The saves follow creation order, and the screen lists them newest first, so
		// collector(101, 201) is shown as 技能201 then 技能101.
		for (int skill : skills) {
			StandIn.Answer saved = new StandIn.Answer();
			ApiClent.saveSkillToCollection(PostParams.saveSkillToCollectionPosts(me, skill), saved);
			saved.res();
		}
		return me;
	}

	/**
	 * Lets the screen lay out what it just cleared before the answer comes: the list's rows are
	 * added on the answer's thread, and a layout pending from before would see them unannounced.
	 */
	private static void settle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static AdapterView<?> rows(CollectActivity a) {
		// The pull-to-refresh widget wraps the real list, and getRefreshableView returns the
		// AdapterView whose adapter holds the rows.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list1)).getRefreshableView();
	}

	/** The descriptions shown once the list holds n rows. */
	private static List<String> shown(CollectActivity a, final int n) throws Exception {
		final AdapterView<?> rows = rows(a);
		// Rows are added on the answer's thread, so the helper waits for exactly n rows rather
		// than reading at once; an earlier read could see a partial list.
		StandIn.until(() -> rows.getAdapter().getCount() == n);
		// texts returns the tv_content text of each row in row order, so callers can compare whole
		// ordered lists.
		return texts(rows, R.id.tv_content);
	}

	/** Drags the list up at its end, as a user does to see more. */
	private static void pullUp(CollectActivity a) {
		View list = a.findViewById(R.id.pull_refresh_list1);
		// The touch goes down at y 400 and moves to y 10, a 390 px drag upward. The tests first
		// scroll the list to its last row, so this drag is a pull at the end of the list.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 10, 0));
	}

	/** Picks a filter entry as a user does (one selection event per pick). */
	private static void filter(CollectActivity a, int position) {
		// This is a JVM-wide system property, so it is cleared in finally to keep it from leaking
		// into later picks or tests.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			((Spinner) a.findViewById(R.id.skill_category)).setSelection(position);
			settle();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	private static int stored(int me) throws Exception {
		// This reads the collection as the server holds it, not as the screen shows it, and
		// returns the number of entries in the answer's data.
		StandIn.Answer got = new StandIn.Answer();
		ApiClent.getUserSkillCollection(PostParams.getUserSkillCollectionPosts(me, 0, 0, ApiConfig.CNT_PER_LOAD), new Bundle(), got);
		return got.data().length();
	}

	@Test
	public void myFavouritesOpenAProviderAndOneIsRemovedInEditMode() throws Exception {
		// Two skills go in, one under 101 and one under 201, so the Me tab should count 2
		// favourites.
		final int me = collector(101, 201);
		final MainActivity main = openMain();
		main.findViewById(R.id.ll_me).performClick();
		// The click's work is posted to the main looper; the count itself arrives later, so the
		// next line waits for the text "2".
		ShadowLooper.idleMainLooper();
		StandIn.until(() -> "2".equals(((TextView) main.findViewById(R.id.tv_person_collect_num)).getText().toString()));
		main.findViewById(R.id.person_collect).performClick();
		// The screen is started for a result. The test builds CollectActivity from that same
		// intent so the result can be handed back to main at the end.
		ShadowActivity.IntentForResult toCollect = shadowOf(main).getNextStartedActivityForResult();
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class, toCollect.intent).setup().get();
		settle();
		assertEquals(asList("技能201", "技能101"), shown(collect, 2));
		// Row 1 is the older 技能101, and its category line shows both levels of category 101.
		assertEquals("家政服务/保洁", texts(rows(collect), R.id.tv_catogry).get(1));

		// Outside edit mode, a tap on a row opens ServerDetailActivity with that row's skill in
		// the "skill" extra.
		tap(rows(collect), R.id.tv_content, R.id.container, "技能101");
		Intent toDetail = shadowOf(collect).getNextStartedActivity();
		assertEquals(ServerDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("技能101", ((SkillModel) toDetail.getSerializableExtra("skill")).desc);

		// Entering edit mode shows the rl_delete bar; from then on a tap selects a row instead of
		// opening it.
		collect.findViewById(R.id.right_btn).performClick(); // 编辑
		settle();
		assertEquals(View.VISIBLE, collect.findViewById(R.id.rl_delete).getVisibility());
		shown(collect, 2);
		tap(rows(collect), R.id.tv_content, R.id.container, "技能201");
		collect.findViewById(R.id.btn_delete).performClick();
		// The 取消收藏 toast marks the end of the removal, and only after it does the test read the
		// shortened list.
		StandIn.until(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals(asList("技能101"), shown(collect, 1));
		assertEquals(1, stored(me));

		collect.findViewById(R.id.back_btn).performClick();
		// The result is fed back through the intent main started with, and main then shows the new
		// count of 1.
		shadowOf(main).receiveResult(toCollect.intent, shadowOf(collect).getResultCode(), shadowOf(collect).getResultIntent());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_person_collect_num)).getText().toString());
	}

	@Test
	public void theTopCategoryFilterNarrowsTheListAndSelectAllRemovesEverything() throws Exception {
		// 101 and 102 fall under 家政服务 and 201 under 维修安装, which lets each filter pick give a
		// different subset.
		final int me = collector(101, 201, 102);
		openMain(); // loads the categories the filter offers
		// The filter offers the categories MainActivity loads, so the test waits until all 8 are
		// in GlobalValue.
		StandIn.until(() -> GlobalValue.getInstance().categories.size() == 8);
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		settle();
		assertEquals(3, shown(collect, 3).size());
		Spinner filter = (Spinner) collect.findViewById(R.id.skill_category);
		assertEquals("维修安装", filter.getAdapter().getItem(2));
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // one selection event per pick, as on a device
		try {
			filter.setSelection(2);
			settle();
			// At position 2 (维修安装) only the 201 skill is left.
			assertEquals(asList("技能201"), shown(collect, 1));
			filter.setSelection(1); // 家政服务
			settle();
			// At position 1 (家政服务) both skills show, newest first: 技能102 then 技能101.
			assertEquals(asList("技能102", "技能101"), shown(collect, 2));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}

		collect.findViewById(R.id.right_btn).performClick();
		settle();
		shown(collect, 2);
		// Choose-all selects only the rows the filter shows. Deleting them empties the list and
		// leaves edit mode: the bar is gone and the button reads 编辑 again.
		collect.findViewById(R.id.rl_choose_all).performClick();
		collect.findViewById(R.id.btn_delete).performClick();
		assertEquals(0, rows(collect).getAdapter().getCount());
		assertEquals(View.GONE, collect.findViewById(R.id.rl_delete).getVisibility());
		assertEquals("编辑", ((TextView) collect.findViewById(R.id.right_btn)).getText().toString());
		// The 201 skill was hidden by the filter, so it survives on the server and the count there
		// drops from 3 to 1.
		StandIn.until(() -> stored(me) == 1); // the other top category's one stays
	}

	@Test
	public void editingAnEmptyCollectionSaysThereIsNothing() throws Exception {
		// With no categories, the provider adds nothing and the consumer saves nothing, so the
		// collection starts empty.
		collector();
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		settle();
		StandIn.until(() -> collect.findViewById(R.id.img_no_data).getVisibility() == View.VISIBLE);
		// On an empty list, edit only shows a toast and never opens the delete bar.
		collect.findViewById(R.id.right_btn).performClick();
		assertEquals("您还没有收藏技能", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, collect.findViewById(R.id.rl_delete).getVisibility());
	}

	@Test
	public void pullingUpShowsTheNextPageAndAFilterAfterItOpensTheTappedSkill() throws Exception {
		// Categories 0 to 4 are 201 and 5 to 10 are 101. Eleven skills are one more than the ten
		// rows of the first load, so one row is left for the next page.
		int[] categories = new int[11];
		for (int i = 0; i < 11; i++)
			categories[i] = i < 5 ? 201 : 101; // newest first: six 技能101, then five 技能201
		collector(categories);
		openMain();
		StandIn.until(() -> GlobalValue.getInstance().categories.size() == 8);
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		settle();
		// Only the first ten rows show at first; the eleventh comes with the pull-up.
		shown(collect, 10);
		((android.widget.ListView) rows(collect)).setSelection(9);
		settle();
		pullUp(collect); // its answer adds the rows on its own thread: no frame may run before it is in
		// Row index 10 is the oldest favourite, one of the first five, which are 技能201.
		assertEquals("技能201", shown(collect, 11).get(10));

		// After the pull, filtering to 维修安装 shows the five 201 skills; all share one description,
		// so only desc is checked on the opened skill.
		filter(collect, 2); // 维修安装
		shown(collect, 5);
		tap(rows(collect), R.id.tv_content, R.id.container, "技能201");
		assertEquals("技能201", ((SkillModel) shadowOf(collect).getNextStartedActivity().getSerializableExtra("skill")).desc);
	}

	@Test
	public void aNewEditStartsWithNothingSelectedAndEveryRemovalIsConfirmed() throws Exception {
		// Newest first, the list reads 技能202, 技能201, 技能102, 技能101.
		final int me = collector(101, 102, 201, 202);
		openMain();
		StandIn.until(() -> GlobalValue.getInstance().categories.size() == 8);
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		settle();
		shown(collect, 4);
		collect.findViewById(R.id.right_btn).performClick(); // 编辑
		settle();
		shown(collect, 4);
		// 技能202 is selected here and then edit mode is cancelled. The delete below removes only
		// 技能201, which shows that a new edit starts with nothing selected.
		tap(rows(collect), R.id.tv_content, R.id.container, "技能202");
		collect.findViewById(R.id.right_btn).performClick(); // 取消
		settle();
		shown(collect, 4);
		collect.findViewById(R.id.right_btn).performClick(); // 编辑
		settle();
		shown(collect, 4);
		tap(rows(collect), R.id.tv_content, R.id.container, "技能201");
		collect.findViewById(R.id.btn_delete).performClick();
		StandIn.until(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals(asList("技能202", "技能102", "技能101"), shown(collect, 3));

		filter(collect, 1); // 家政服务
		shown(collect, 2);
		// The toast is reset so the wait below sees a new 取消收藏 and not the one left from the
		// earlier removal.
		ShadowToast.reset();
		collect.findViewById(R.id.rl_choose_all).performClick();
		collect.findViewById(R.id.btn_delete).performClick();
		StandIn.until(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// Position 0 shows every category again, and only 技能202 is left.
		filter(collect, 0);
		shown(collect, 1);
		ShadowToast.reset();
		collect.findViewById(R.id.right_btn).performClick(); // 编辑
		settle();
		shown(collect, 1);
		tap(rows(collect), R.id.tv_content, R.id.container, "技能202");
		collect.findViewById(R.id.btn_delete).performClick();
		StandIn.until(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// After three confirmed removals, the server holds none of the four favourites.
		assertEquals(0, stored(me));
	}

	@Test
	public void aListItCannotReadShowsTheFailureImage() throws Exception {
		// The 102 skill's description holds double quotes. With it in the collection, the screen
		// shows the failure image instead of a list, and hides the loading image.
		collector("擦窗\"不留痕\"", 101, 102);
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		StandIn.until(() -> collect.findViewById(R.id.img_load_failure).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, collect.findViewById(R.id.img_loading).getVisibility());
	}
}
