/*
 * Robolectric tests for CategoryActivity, CategoryOtherActivity and CategoryInputActivity. Each
 * test logs in through StandIn.logIn and fills GlobalValue's shared category lists by running
 * MessageUpdateService in loadCategories. It then opens a picker, taps rows through the
 * ConsumerDesktopTest helpers, and checks toasts, started activities, result codes or list
 * contents. GlobalValue is one shared instance, so each test clears the lists it reads instead of
 * relying on an earlier test. Categories made with addCategory get a nanoTime suffix so that a
 * name is never reused.
 */
package com.bravirex.helpcommunity.activity;

import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.openCategory;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.tap;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.texts;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.treeLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.MessageUpdateService;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The category pickers' rules (jobs 6, 7 and the sort of job 3). */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	/** gc.categories as the app loads it at start (MessageUpdateService; a new user also gets the 8 default tiles). */
	private static void loadCategories() throws Exception {
		final GlobalValue gc = GlobalValue.getInstance();
		// Both lists are cleared first, so the condition below can only be met by this load and
		// not by leftovers from another test.
		gc.categories.clear();
		gc.userConsumerCategories.clear();
		ServiceController<MessageUpdateService> service = treeLoaded(() -> Robolectric.buildService(MessageUpdateService.class).create());
		// The condition is 8 consumer tiles. The service is destroyed afterwards so it does not
		// outlive this load.
		StandIn.until(() -> gc.userConsumerCategories.size() == 8);
		service.destroy();
	}

	private static SkillCategoryModel addCategory(int userId, int parentId, String text) throws Exception {
		SkillCategoryModel c = new SkillCategoryModel();
		// Sent with ApiConfig.ID_READY_INSERT as its id. The id in the answer then replaces it, so
		// callers hold the id the server assigned.
		c.id = ApiConfig.ID_READY_INSERT;
		c.parentId = parentId;
		c.text = text;
		c.level = 1;
		StandIn.Answer added = new StandIn.Answer();
		ApiClent.addCategory(PostParams.addCategoryPosts(userId, c), added);
		c.id = added.res().extras.id;
		return c;
	}

	/**
	 * isConsumer is 1 for tiles the tests put on userConsumerCategories and 0 for those on
	 * userServerCategories.
	 */
	private static UserCategory tile(SkillCategoryModel c, int isConsumer) {
		UserCategory uc = new UserCategory();
		uc.category = c;
		uc.isConsumer = isConsumer;
		return uc;
	}

	private static CategoryActivity open(Intent extras) throws Exception {
		// Keeps the caller's extras and only sets the target class.
		return openCategory(extras.setClass(RuntimeEnvironment.getApplication(), CategoryActivity.class));
	}

	private static CategoryOtherActivity other(CategoryActivity category, String parent) throws Exception {
		// Taps the parent in the left list, then its 其他 tile, and builds the other picker from the
		// intent that tap started.
		tap((AdapterView<?>) category.findViewById(R.id.firstClass), R.id.tv, R.id.tv, parent);
		tap((AdapterView<?>) category.findViewById(R.id.secondClass), R.id.subcategory_text, 0, "其他");
		return Robolectric.buildActivity(CategoryOtherActivity.class,
				shadowOf(category).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aCustomNameMustBeNewAndNotEmptyAndGivingUpAddsNothing() throws Exception {
		StandIn.logIn("顾客");
		loadCategories();
		CategoryOtherActivity other = other(open(new Intent().putExtra("isServer", false)), "家政服务");
		AdapterView<?> grid = (AdapterView<?>) other.findViewById(R.id.secondClass);
		// Tile count before the attempt, compared at the end.
		int tiles = grid.getAdapter().getCount();
		tap(grid, R.id.subcategory_text, 0, "自定义技能");
		Intent toInput = shadowOf(other).getNextStartedActivityForResult().intent;
		CategoryInputActivity input = Robolectric.buildActivity(CategoryInputActivity.class, toInput).setup().get();
		input.findViewById(R.id.right_btn).performClick();
		// An empty name is refused with a toast.
		assertEquals("请填写分类名", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.category)).setText("开锁"); // a child of another parent
		// 开锁 already exists under another parent and is still refused, and the input screen stays
		// open.
		input.findViewById(R.id.right_btn).performClick();
		assertEquals("已经存在所输入分类", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());

		input.findViewById(R.id.back_btn).performClick();
		// Giving up through the confirm dialog returns an empty categoryText, which the other
		// picker must treat as nothing added.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("", shadowOf(input).getResultIntent().getStringExtra("categoryText"));
		shadowOf(other).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		// Gives any work the result starts time to change the grid before the count is compared.
		Thread.sleep(300);
		assertEquals(tiles, grid.getAdapter().getCount());
	}

	@Test
	public void sortingThroughOtherPicksEvenACategoryOnTheDesktop() throws Exception {
		int me = StandIn.logIn("顾客");
		SkillCategoryModel mine = addCategory(me, 1, "收纳" + System.nanoTime());
		loadCategories();
		// The desktop holds only the new category, so tapping it in the other picker picks a
		// category that is already on the desktop.
		GlobalValue.getInstance().userConsumerCategories.clear();
		GlobalValue.getInstance().userConsumerCategories.add(tile(mine, 1));
		CategoryActivity category = open(new Intent().putExtra("isSort", true)); // as ServerListActivity sends it
		CategoryOtherActivity other = other(category, "家政服务");
		tap((AdapterView<?>) other.findViewById(R.id.secondClass), R.id.subcategory_text, 0, mine.text);
		// The sort pick finishes with result code 1018 and carries the very category that was
		// tapped.
		assertEquals(1018, shadowOf(other).getResultCode());
		assertEquals(mine.id, ((SkillCategoryModel) shadowOf(other).getResultIntent().getSerializableExtra("category")).id);
	}

	@Test
	public void aSkillAlreadyOfferedIsRefusedInBothPickers() throws Exception {
		int me = StandIn.logIn("师傅");
		SkillCategoryModel mine = addCategory(me, 2, "换纱窗" + System.nanoTime());
		loadCategories();
		SkillCategoryModel fixing = new SkillCategoryModel();
		fixing.id = 202;
		GlobalValue gc = GlobalValue.getInstance();
		gc.userServerCategories.clear();
		// Two skills are already offered: the one with id 202 and the newly added one.
		gc.userServerCategories.add(tile(fixing, 0));
		gc.userServerCategories.add(tile(mine, 0));
		CategoryActivity category = open(new Intent().putExtra("isServer", true));
		tap((AdapterView<?>) category.findViewById(R.id.firstClass), R.id.tv, R.id.tv, "维修安装");
		tap((AdapterView<?>) category.findViewById(R.id.secondClass), R.id.subcategory_text, 0, "家电维修");
		// Refused in the main picker: a toast is shown and no activity is started.
		assertEquals("您已经添加过此技能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(category).getNextStartedActivity());

		// Resetting the toasts makes the second check fail unless the other picker shows its own
		// toast.
		ShadowToast.reset();
		CategoryOtherActivity other = other(category, "维修安装");
		tap((AdapterView<?>) other.findViewById(R.id.secondClass), R.id.subcategory_text, 0, mine.text);
		assertEquals("您已经添加过此技能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void aParentChosenAfterTheListGrewStillShowsItsChildren() throws Exception {
		int me = StandIn.logIn("顾客");
		loadCategories();
		// Child count at index 2 before the server gains a child under parent id 3.
		final int children = ((java.util.List<?>) GlobalValue.getInstance().categories.get(2).get("childs")).size();
		addCategory(me, 3, "书法" + System.nanoTime()); // someone adds a category after the app loaded the list
		CategoryActivity category = open(new Intent().putExtra("isServer", false));
		final AdapterView<?> grid = (AdapterView<?>) category.findViewById(R.id.secondClass);
		final AdapterView<?> parents = (AdapterView<?>) category.findViewById(R.id.firstClass);
		// Tapping a parent after the server grew starts the rebuild checked below. Item 2 of the
		// left list must be the very object held as parent 1 in gc.categories, not merely an equal
		// one.
		tap(parents, R.id.tv, R.id.tv, "家政服务");
		// the rebuilt tree is in gc.categories and the screen took its new parents again
		StandIn.until(() -> GlobalValue.getInstance().categories.size() == 8
				&& ((java.util.List<?>) GlobalValue.getInstance().categories.get(2).get("childs")).size() == children + 1
				&& parents.getAdapter().getItem(2) == GlobalValue.getInstance().categories.get(1).get("parent"));
		tap(parents, R.id.tv, R.id.tv, "维修安装");
		// The grid shows exactly these five children, in this order.
		assertEquals(java.util.Arrays.asList("水电维修", "家电维修", "开锁", "管道疏通", "其他"), texts(grid, R.id.subcategory_text));
	}

	@Test
	public void aParentTheServerGainedAfterTheAppLoadedTheListGetsItsOwnRowOnTheLeft() throws Exception {
		StandIn.logIn("顾客");
		loadCategories();
		// With one parent removed locally, the left list must grow to 9 rows once the rebuilt tree
		// arrives.
		GlobalValue.getInstance().categories.remove(3); // the app loaded the list before 健康护理 was added
		CategoryActivity category = open(new Intent().putExtra("isServer", false));
		final AdapterView<?> parents = (AdapterView<?>) category.findViewById(R.id.firstClass);
		tap(parents, R.id.tv, R.id.tv, "家政服务");
		StandIn.until(() -> parents.getAdapter().getCount() == 9);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list lays out its rows
		assertEquals("健康护理", texts(parents, R.id.tv).get(4));
		// More than five rows are laid out, so the per-row check below covers more than the first
		// few rows.
		assertTrue(parents.getChildCount() > 5);
		for (int i = 0; i < parents.getChildCount(); i++) // each row shown names its own parent
			assertEquals(texts(parents, R.id.tv).get(parents.getFirstVisiblePosition() + i),
					((TextView) parents.getChildAt(i).findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void theOtherPickerWithoutAParentIsTheRecommendedSortAndAnInputEndedWithoutAnswerAddsNothing() throws Exception {
		StandIn.logIn("顾客");
		loadCategories();
		// Built without an intent, the other picker acts as the recommended sort, as its title
		// shows.
		CategoryOtherActivity sort = Robolectric.buildActivity(CategoryOtherActivity.class).setup().get();
		assertEquals("推荐排序", ((TextView) sort.findViewById(R.id.title_text)).getText().toString());

		CategoryOtherActivity other = other(open(new Intent().putExtra("isServer", false)), "家政服务");
		AdapterView<?> grid = (AdapterView<?>) other.findViewById(R.id.secondClass);
		int tiles = grid.getAdapter().getCount();
		tap(grid, R.id.subcategory_text, 0, "自定义技能");
		// A cancelled input with no data intent must leave the tile count unchanged.
		shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(tiles, grid.getAdapter().getCount());
	}
}
