/*
 * Checks that MapActivity shows a nearby provider as a marker and that the marker and the send
 * button open the right screens. newCategory adds a level-1 category under parent 5 and keeps the
 * id the server returns. The test puts one provider's skill 1 km north of the user in a category
 * of its own. It then opens the map first for an empty category and then for that category, and
 * taps where the marker is drawn until the detail screen opens.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;
import com.bravirex.helpcommunity.user.model.SkillModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	private static void tap(View v, float x, float y) {
		// Down and up carry the same time and point, so they form a tap with no movement.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A level-1 category under 5 that the user adds. */
	private static SkillCategoryModel newCategory(int user, String text) throws Exception {
		SkillCategoryModel c = new SkillCategoryModel();
		c.id = ApiConfig.ID_READY_INSERT;
		c.parentId = 5;
		c.level = 1;
		c.text = text;
		StandIn.Answer added = new StandIn.Answer();
		ApiClent.addCategory(PostParams.addCategoryPosts(user, c), added);
		// The server's id replaces ID_READY_INSERT, so the category can be passed to the map and
		// compared later.
		c.id = added.res().extras.id;
		return c;
	}

	@Test
	public void nearbyProviderIsAMarkerThatOpensItsDetail() throws Exception {
		// a category of its own, so that the map holds this one provider only
		int server = StandIn.logIn("遛狗达人");
		SkillCategoryModel c = newCategory(server, "猫咪洗澡");
		SkillModel skill = new SkillModel();
		skill.id = ApiConfig.ID_READY_INSERT;
		skill.category = c;
		skill.desc = "上门洗猫";
		skill.priceType = ApiConfig.PRICE_TYPE_MEET;
		PositionModel north = new PositionModel(); // 1 km due north of the user
		north.text = "北边小区";
		// 0.009 degrees of latitude is about 1 km, since 0.009 × 111 km ≈ 1.0 km, and the
		// longitude stays the same.
		north.lat = GlobalValue.getInstance().getMyCurrentPosition().lat + 0.009;
		north.lng = GlobalValue.getInstance().getMyCurrentPosition().lng;
		skill.position = north;
		StandIn.Answer added = new StandIn.Answer();
		ApiClent.addUserSkill(PostParams.addUserSkillPosts(server, skill), added);
		final int skillId = added.res().extras.id;

		StandIn.logIn("顾客");
		// a category chosen in the list opened from 附近服务 keeps the map to that category
		SkillCategoryModel none = newCategory(server, "无人服务");
		Robolectric.buildActivity(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("category", none).putExtra("isFromMain", true)).setup();
		StandIn.until(() -> "附近暂无服务".equals(ShadowToast.getTextOfLatestToast()));

		Intent in = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("category", c);
		final MapActivity a = Robolectric.buildActivity(MapActivity.class, in).setup().get();
		final View map = a.findViewById(R.id.bmapView);
		// the only marker is drawn straight above the centre, at the edge of the scaled area
		final float density = a.getResources().getDisplayMetrics().density;
		StandIn.until(() -> {
			// The marker is expected straight above the centre, half the shorter side less 32 dp
			// from it. For example, a 320 × 480 px map at density 1 gives 160 − 32 = 128, so the
			// tap lands at (160, 112).
			float half = Math.min(map.getWidth(), map.getHeight()) / 2f - 32 * density;
			// The tap is inside the waited condition, so it repeats until the map is laid out and
			// the marker opens a screen.
			tap(map, map.getWidth() / 2f, map.getHeight() / 2f - half);
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ServerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(skillId, ((SkillModel) detail.getSerializableExtra("skill")).id);
		assertEquals("上门洗猫", ((SkillModel) detail.getSerializableExtra("skill")).desc);

		// The send button starts FastOrderActivity with the map's category as "OrderContent".
		a.findViewById(R.id.send_btn).performClick();
		Intent publish = shadowOf(a).getNextStartedActivity();
		assertEquals(FastOrderActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(c.id, ((SkillCategoryModel) publish.getSerializableExtra("OrderContent")).id);
	}
}
