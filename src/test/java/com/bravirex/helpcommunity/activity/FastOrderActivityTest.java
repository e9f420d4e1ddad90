/*
 * Publishes a need through FastOrderActivity and checks it both on screen and on the server. open
 * builds the form with a category passed as OrderContent and fills in a description, a price of 30
 * and a time, so each test changes only what it checks. The first test follows the published need
 * to the OrderDetailActivity intent, then reads it back as another user from the broadcast list of
 * category 101. The second shows that an unknown category text or an empty price is refused with a
 * toast before anything is sent.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.NeedModel;
import com.bravirex.helpcommunity.user.model.SkillCategoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FastOrderActivityTest {

	private static FastOrderActivity open(int categoryId, String text) {
		SkillCategoryModel c = new SkillCategoryModel();
		c.id = categoryId;
		c.text = text;
		// The category goes in as a serializable SkillCategoryModel under "OrderContent", with its
		// id and its display text.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FastOrderActivity.class).putExtra("OrderContent", c);
		FastOrderActivity a = Robolectric.buildActivity(FastOrderActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.description)).setText("帮忙打扫两居室");
		((EditText) a.findViewById(R.id.price)).setText("30");
		((TextView) a.findViewById(R.id.time_choose)).setText("2016-6-1  10:00"); // as MyTimePicker saves it
		return a;
	}

	@Test
	public void publishedNeedIsListedForServersAndShownAsAnOrder() throws Exception {
		int consumer = StandIn.logIn("求助者");
		final FastOrderActivity a = open(101, "保洁");
		((RadioButton) a.findViewById(R.id.server_female)).setChecked(true);
		a.findViewById(R.id.button1_1).performClick();
		StandIn.until(() -> a.isFinishing());
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), shown.getComponent().getClassName());
		// The order intent carries a non-empty Squeue and the category's text under "Contnet".
		assertFalse(shown.getStringExtra("Squeue").isEmpty());
		assertEquals("保洁", shown.getStringExtra("Contnet"));
		assertEquals("梧桐苑", shown.getStringExtra("Position"));

		// A second user logs in to read the category 101 broadcast list, the list servers see.
		int server = StandIn.logIn("帮手");
		StandIn.Answer list = new StandIn.Answer();
		ApiClent.getNeedsBroadcast(PostParams.getNeedsBroadcastPosts(server, 101, 0, ApiConfig.CNT_PER_LOAD), new Bundle(), list);
		NeedModel need = list.model(0, NeedModel.class);
		assertEquals("帮忙打扫两居室", need.desc);
		assertEquals(consumer, need.who.id);
		assertEquals(30f, need.price, 0f);
		// A typed price of 30 is stored as 30 with PRICE_TYPE_NORMAL_PERCNT.
		assertEquals(ApiConfig.PRICE_TYPE_NORMAL_PERCNT, need.priceType);
		assertEquals(1, need.serverSex);
		assertEquals("梧桐苑", need.position.text);
	}

	@Test
	public void unknownCategoryTextOrMissingPriceIsRefusedBeforeSending() throws Exception {
		StandIn.logIn("求助者");
		FastOrderActivity a = open(101, "保洁");
		((TextView) a.findViewById(R.id.ac_category)).setText("没有这个分类");
		a.findViewById(R.id.button1_1).performClick();
		assertEquals("请选择服务内容", ShadowToast.getTextOfLatestToast());

		FastOrderActivity b = open(101, "保洁");
		((EditText) b.findViewById(R.id.price)).setText("");
		b.findViewById(R.id.button1_1).performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		// Neither refused form closes.
		assertFalse(a.isFinishing() || b.isFinishing());
	}
}
