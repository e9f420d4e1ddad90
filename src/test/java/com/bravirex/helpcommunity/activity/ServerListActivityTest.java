/*
 * Robolectric tests of finding a provider: from a desktop tile, from 附近服务 and from the search bar,
 * each reaching the server list and from there a provider. Each test first calls providers(),
 * which creates a fresh category and two providers for it, adds one comment for 托尼 and logs in a
 * consumer. The lists then hold only this test's rows. Screens are opened with open(), which runs
 * the main looper briefly. The Intent each screen starts is read back with next() and fed to the
 * following screen. Results are passed back by hand with receiveResult, innermost screen first.
 */
package com.bravirex.helpcommunity.activity;

import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.openCategory;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.openMain;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.tap;
import static com.bravirex.helpcommunity.fragment.ConsumerDesktopTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.MainActivity;
import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.loginregister.LoginActivity;
import com.bravirex.helpcommunity.user.model.CommentModel;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.user.model.UserCategory;
import com.bravirex.helpcommunity.util.GlobalValue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: find a provider (Home tile, 附近服务, search bar ▸ the server list ▸ a provider). */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {

	/** StandIn's place (the consumer's). */
	private static final double LAT = 31.2344, LNG = 121.4767;

	/** A category of the test's own, so that the lists hold this test's providers only. */
	private SkillCategoryModel category;
	/** 托尼's skill in it. */
	private int tonySkill;

	/**
	 * Two providers of a new category under 家政服务: 凯文 0.3 km north in no community, 托尼 3 km
	 * north in 静安新村 with one comment of 4 points. Then a consumer logs in.
	 */
	private void providers(String text) throws Exception {
		// 托尼 both creates the category and offers the first skill in it.
		int tony = StandIn.logIn("托尼");
		category = new SkillCategoryModel();
		category.id = ApiConfig.ID_READY_INSERT;
		// parentId 1 with level 1 places the category under 家政服务, which the nearby test navigates
		// through.
		category.parentId = 1;
		category.level = 1;
		category.text = text;
		StandIn.Answer added = new StandIn.Answer();
		ApiClent.addCategory(PostParams.addCategoryPosts(tony, category), added);
		// The server's id replaces ID_READY_INSERT before any skill refers to the category.
		category.id = added.res().extras.id;
		// One degree of latitude is about 111 km, so 0.027 puts 托尼 about 3 km north and 0.0027
		// puts 凯文 about 0.3 km north. Nearest-first order is therefore 凯文, then 托尼.
		tonySkill = offer(tony, "托尼的" + text, LAT + 0.027, "c0003", "静安新村");
		offer(StandIn.logIn("凯文"), "凯文的" + text, LAT + 0.0027, null, null);
		// A third user writes the comment, so 托尼 gets one 4-point rating and 凯文 none. Sorting by
		// rating then reverses the distance order.
		StandIn.logIn("老顾客");
		CommentModel said = new CommentModel();
		said.toUser.id = tony;
		said.categoryId = category.id;
		said.text = "手艺很好";
		said.point = 4;
		said.type = "CTS";
		StandIn.Answer sent = new StandIn.Answer();
		ApiClent.sendCategoryComment(PostParams.sendCategoryCommentPosts(GlobalValue.getInstance().userId, said), sent);
		sent.res();
		// The consumer logs in last, leaving GlobalValue's userId set to the consumer for the test
		// body.
		StandIn.logIn("顾客");
	}

	/**
	 * Publishes a 40-per-count skill at the given latitude and the fixed consumer longitude, and
	 * returns the skill's new id. A null community uid and name give a provider in no community.
	 */
	private int offer(int provider, String desc, double lat, String communityUid, String communityName) throws Exception {
		SkillModel skill = new SkillModel();
		skill.id = ApiConfig.ID_READY_INSERT;
		skill.category = category;
		skill.desc = desc;
		skill.price = 40;
		skill.priceType = ApiConfig.PRICE_TYPE_NORMAL_PERCNT;
		PositionModel at = new PositionModel();
		// The place text reuses the description, which keeps every row distinct.
		at.text = desc;
		at.lat = lat;
		at.lng = LNG;
		at.community.uid = communityUid;
		at.community.name = communityName;
		skill.position = at;
		StandIn.Answer added = new StandIn.Answer();
		ApiClent.addUserSkill(PostParams.addUserSkillPosts(provider, skill), added);
		return added.res().extras.id;
	}

	/** Opens a screen and lets it lay out before its list's rows come (they are added on the answer's thread). */
	private static <T extends Activity> T open(Class<T> screen, Intent in) {
		T a = Robolectric.buildActivity(screen, in).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return a;
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AdapterView<?> rows(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The descriptions the server list shows, once it shows n rows. */
	private static List<String> listed(ServerListActivity list, final int n) throws Exception {
		final AdapterView<?> rows = rows(list, R.id.pull_refresh_serverList);
		// The list fills asynchronously, so the test waits for the exact row count before reading
		// the descriptions.
		StandIn.until(() -> rows.getAdapter().getCount() == n);
		return texts(rows, R.id.skill_content);
	}

	/** Picks an entry of the drop-down list the screen opened last. */
	private static void choose(int position) {
		// Reads the content of the most recent popup window. The entry's position doubles as its
		// item id in the click.
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) window.findViewById(R.id.listview)).performItemClick(null, position, position);
	}

	@Test
	public void aDesktopTileListsItsProvidersNearestFirstAndOpensOneWithItsCommentsAndPage() throws Exception {
		providers("上门理发");
		UserCategory tile = new UserCategory();
		tile.isConsumer = 1;
		tile.category = category;
		// Clearing the stored consumer categories first leaves the new category as the only
		// desktop tile.
		GlobalValue.getInstance().userConsumerCategories.clear();
		GlobalValue.getInstance().userConsumerCategories.add(tile);
		MainActivity main = openMain();
		tap((AdapterView<?>) main.findViewById(R.id.helpMeDesktop), R.id.category_text, R.id.container, "上门理发");
		ServerListActivity list = open(ServerListActivity.class, next(main));
		assertEquals("上门理发", text(list, R.id.tv_category));
		// 凯文 at 0.3 km comes before 托尼 at 3 km.
		assertEquals(asList("凯文的上门理发", "托尼的上门理发"), listed(list, 2));
		// a provider in no community shows no community
		assertEquals(asList("", "静安新村"), texts(rows(list, R.id.pull_refresh_serverList), R.id.community));

		tap(rows(list, R.id.pull_refresh_serverList), R.id.skill_content, R.id.container, "托尼的上门理发");
		Intent toDetail = next(list);
		// A list opened by a consumer tags the detail screen with the "demander" identity.
		assertEquals("demander", toDetail.getStringExtra("identity"));
		ServerDetailActivity detail = open(ServerDetailActivity.class, toDetail);
		assertEquals("托尼", text(detail, R.id.name));
		// The single comment from providers() gives the count of one.
		assertEquals("1条评价", text(detail, R.id.commentsNumbers));

		detail.findViewById(R.id.commentsNumbersGo).performClick();
		final AdapterView<?> comments = rows(open(CommentListActivity.class, next(detail)), R.id.pull_refresh_list1);
		StandIn.until(() -> comments.getAdapter().getCount() == 1);
		assertEquals("手艺很好", texts(comments, R.id.text).get(0));

		detail.findViewById(R.id.user).performClick();
		final AdapterView<?> offered = (AdapterView<?>) open(MsgServerActivity.class, next(detail)).findViewById(R.id.msgServer_listview);
		StandIn.until(() -> offered.getAdapter().getCount() == 1);
		// The provider page lists 托尼's one skill under its category's name.
		assertEquals("上门理发", texts(offered, R.id.tv_msgserver_skill_name).get(0));
	}

	@Test
	public void nearbyServicesNarrowToAChosenCategoryResortByRatingAndNarrowToACommunity() throws Exception {
		providers("宠物洗护");
		MainActivity main = openMain();
		main.findViewById(R.id.rl_nearby).performClick(); // 附近服务
		ServerListActivity list = open(ServerListActivity.class, next(main));
		// The send button stays hidden on a list reached from 附近服务; the search path shows it.
		assertEquals(View.GONE, list.findViewById(R.id.btn_send).getVisibility());

		// 全部分类 ▸ 选择分类 ▸ 家政服务 ▸ 其他 ▸ 宠物洗护
		list.findViewById(R.id.rl_sortOptions_category).performClick();
		// Entry 1 of the category drop-down is 选择分类, which starts CategoryActivity for a result.
		choose(1);
		Intent toCategory = shadowOf(list).getNextStartedActivityForResult().intent;
		CategoryActivity pick = openCategory(toCategory);
		tap((AdapterView<?>) pick.findViewById(R.id.firstClass), R.id.tv, R.id.tv, "家政服务");
		tap((AdapterView<?>) pick.findViewById(R.id.secondClass), R.id.subcategory_text, 0, "其他");
		Intent toOther = shadowOf(pick).getNextStartedActivityForResult().intent;
		CategoryOtherActivity other = open(CategoryOtherActivity.class, toOther);
		tap((AdapterView<?>) other.findViewById(R.id.secondClass), R.id.subcategory_text, 0, "宠物洗护");
		// The category chosen in CategoryOtherActivity goes first to CategoryActivity. Its own
		// result then goes to the list, so the two receiveResult calls must keep this order.
		shadowOf(pick).receiveResult(toOther, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		shadowOf(list).receiveResult(toCategory, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("宠物洗护", text(list, R.id.tv_category));
		assertEquals(asList("凯文的宠物洗护", "托尼的宠物洗护"), listed(list, 2));

		list.findViewById(R.id.rl_sortOptions).performClick();
		// 托尼 has a 4-point rating and 凯文 none, so 托尼 moves to the top even though he is farther
		// away.
		choose(1); // 评分最高
		final AdapterView<?> rows = rows(list, R.id.pull_refresh_serverList);
		StandIn.until(() -> asList("托尼的宠物洗护", "凯文的宠物洗护").equals(texts(rows, R.id.skill_content)));

		// The community picker lists GlobalValue's communities, so they must be loaded before the
		// title is tapped.
		StandIn.until(() -> !GlobalValue.getInstance().communities.isEmpty()); // the place search near the user
		list.findViewById(R.id.rl_title_text).performClick();
		Intent toCommunity = shadowOf(list).getNextStartedActivityForResult().intent;
		PositionCommunityChgActivity where = open(PositionCommunityChgActivity.class, toCommunity);
		tap((AdapterView<?>) where.findViewById(R.id.listView1), R.id.communicate_text, 0, "静安新村");
		shadowOf(list).receiveResult(toCommunity, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
		assertEquals("静安新村", text(list, R.id.title_text));
		// Only 托尼 was placed in 静安新村. 凯文, in no community, drops out and the list waits for one
		// row.
		assertEquals(asList("托尼的宠物洗护"), listed(list, 1));
	}

	@Test
	public void theSearchBarFindsACategoryByItsNameAndListsItsProviders() throws Exception {
		providers("上门推拿");
		MainActivity main = openMain();
		// The search screen indexes category names from GlobalValue's categories, so the test
		// waits until the new category appears under some parent.
		StandIn.until(() -> {
			for (Map<String, Object> parent : GlobalValue.getInstance().categories)
				if (children(parent).contains("上门推拿"))
					return true;
			return false;
		});
		main.findViewById(R.id.top).performClick();
		SearchListActivity search = open(SearchListActivity.class, next(main));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // it indexes the category names a moment after opening
		((EditText) search.findViewById(R.id.edit_search)).setText("上门推拿");
		AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.list_search);
		assertEquals(asList("上门推拿"), texts(found, R.id.title_tv));
		found.performItemClick(null, 0, 0);
		// Picking a suggestion closes the search screen and starts the server list for that
		// category.
		assertTrue(search.isFinishing());
		ServerListActivity list = open(ServerListActivity.class, next(search));
		assertEquals("上门推拿", text(list, R.id.tv_category));
		// Unlike the 附近服务 path, a list reached from search shows its send button.
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_send).getVisibility());
		assertEquals(asList("凯文的上门推拿", "托尼的上门推拿"), listed(list, 2));
	}

	@Test
	public void aStoredSuggestionTappedBeforeTheNamesAreReadKeepsTheSearchOpen() throws Exception {
		// No providers() here. The suggestion "保洁" relies on category 101 existing.
		StandIn.logIn("顾客");
		MainActivity main = openMain();
		main.findViewById(R.id.top).performClick();
		SearchListActivity earlier = open(SearchListActivity.class, next(main));
		// After the wait, the first session leaves the stored names behind for the second one.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // stores the names for later sessions
		earlier.findViewById(R.id.img_back).performClick();

		main.findViewById(R.id.top).performClick();
		SearchListActivity search = open(SearchListActivity.class, next(main));
		((EditText) search.findViewById(R.id.edit_search)).setText("保洁");
		AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.list_search);
		// The stored suggestion is tapped before the second session has read the names. The screen
		// stays open and starts nothing.
		found.performItemClick(null, 0, 0);
		assertFalse(search.isFinishing());
		assertEquals(null, next(search));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		found.performItemClick(null, 0, 0);
		// After the same three-second wait, the same tap sends category 101 to the next screen.
		assertEquals(101, ((SkillCategoryModel) next(search).getSerializableExtra("category")).id);
	}

	private static List<String> children(Map<String, Object> parent) {
		List<String> out = new java.util.ArrayList<String>();
		// Each parent map holds its subcategories as SkillCategoryModel objects under "childs".
		for (Object child : (List<?>) parent.get("childs"))
			out.add(((SkillCategoryModel) child).text);
		return out;
	}

	@Test
	public void aGuestTappingAProviderLogsInFirstAndBackReturnsToTheSameList() throws Exception {
		providers("上门修脚");
		// A userId of 0 makes the list treat the user as a guest.
		GlobalValue.getInstance().userId = 0;
		Intent fromTile = new Intent(RuntimeEnvironment.getApplication(), ServerListActivity.class).putExtra("category", category);
		ServerListActivity list = open(ServerListActivity.class, fromTile);
		listed(list, 2);
		tap(rows(list, R.id.pull_refresh_serverList), R.id.skill_content, R.id.container, "托尼的上门修脚");
		// A guest's tap closes the list and opens the login screen. The "activity" extra names the
		// screen to return to.
		assertTrue(list.isFinishing());
		Intent toLogin = next(list);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(ServerListActivity.class, toLogin.getSerializableExtra("activity"));

		LoginActivity login = open(LoginActivity.class, toLogin);
		login.findViewById(R.id.back_btn).performClick();
		Intent back = next(login);
		assertEquals(ServerListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(category.id, ((SkillCategoryModel) back.getSerializableExtra("category")).id);
		// The default of true passed to getBooleanExtra means this only passes if the extra is
		// present and false.
		assertFalse(back.getBooleanExtra("isFromMain", true));
		assertEquals(asList("凯文的上门修脚", "托尼的上门修脚"), listed(open(ServerListActivity.class, back), 2));
	}

	private static void collect(int userId, int skillId, boolean keep) throws Exception {
		StandIn.Answer done = new StandIn.Answer();
		if (keep)
			ApiClent.saveSkillToCollection(PostParams.saveSkillToCollectionPosts(userId, skillId), done);
		else
			ApiClent.removeSkillFromCollection(PostParams.removeSkillFromCollectionPosts(userId, skillId), done);
		// The test counts only an answer code of 0 as a completed collect or remove.
		assertEquals(0, done.res().res);
	}

	/** Whether the row showing this description shows the favourite's heart. */
	private static boolean liked(AdapterView<?> rows, String desc) {
		int i = texts(rows, R.id.skill_content).indexOf(desc);
		// Passing null as the convert view makes the adapter build a fresh row, so the heart shows
		// the adapter's current state.
		return rows.getAdapter().getView(i, null, rows).findViewById(R.id.skill_img_favourite).getVisibility() == View.VISIBLE;
	}

	@Test
	public void favouritesMarkTheRowsThoughOneCannotBeReadBackAndAReloadUnmarksARemovedOne() throws Exception {
		providers("上门修表");
		int consumer = GlobalValue.getInstance().userId;
		// the nearest offer, also a favourite: its quotes do not survive the list's reading
		int quoted = offer(StandIn.register(StandIn.tel()), "老王的\"上门修表\"", LAT + 0.001, null, null);
		collect(consumer, tonySkill, true);
		collect(consumer, quoted, true);
		ServerListActivity list = open(ServerListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServerListActivity.class).putExtra("category", category));
		final AdapterView<?> rows = rows(list, R.id.pull_refresh_serverList);
		final List<String> both = asList("凯文的上门修表", "托尼的上门修表");
		// The test checks containment rather than exact order or count, since the quoted offer may
		// be missing from the rows.
		StandIn.until(() -> texts(rows, R.id.skill_content).containsAll(both));
		assertTrue(liked(rows, "托尼的上门修表"));
		// 凯文 was never collected, so his row shows no heart.
		assertFalse(liked(rows, "凯文的上门修表"));
		// Tapping every row in turn checks that each row hands the detail screen the skill it
		// displays.
		for (String desc : texts(rows, R.id.skill_content)) {
			tap(rows, R.id.skill_content, R.id.container, desc);
			assertEquals(desc, ((SkillModel) next(list).getSerializableExtra("skill")).desc);
		}

		// 托尼 is no longer a favourite; a pull-down reloads, its rows come on the UI thread
		collect(consumer, tonySkill, false);
		// A 300-pixel pull-down, from 100 to 400, triggers the reload.
		StandIn.drag(list.findViewById(R.id.pull_refresh_serverList), 100, 400);
		Thread.sleep(1000);
		// The adapter is empty a second after the pull, so the reload clears the rows before the
		// new ones are posted.
		assertEquals(0, rows.getAdapter().getCount());
		StandIn.until(() -> texts(rows, R.id.skill_content).containsAll(both));
		// After the reload 托尼's row loses its heart, because the removal happened before the pull.
		assertFalse(liked(rows, "托尼的上门修表"));
	}
}
