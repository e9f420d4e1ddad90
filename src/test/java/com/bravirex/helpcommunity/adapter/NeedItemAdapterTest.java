/*
 * Builds NeedItemAdapter rows for two needs and checks the texts, price and button visibility of
 * each: one need belongs to another user and is priced per hour, the other is the user's own with
 * a price to be agreed. The same row view goes back in as convertView to check that binding the
 * second need resets what the first one set. A listener records container taps as the position and
 * catch-button taps as 100 plus the position.
 */
package com.bravirex.helpcommunity.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiConfig;
import com.bravirex.helpcommunity.model.NeedItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeedItemAdapterTest {

	/**
	 * Every need gets the same sex, avatar, category, community, title and price 50.0; only the
	 * name, price unit and own-order flag vary.
	 */
	private static NeedItem need(String name, String priceUnit, boolean mine) {
		NeedItem item = new NeedItem();
		item.setName(name);
		item.setSex("女");
		item.setHeadImgId(R.drawable.pic_female);
		item.setCategory("保洁");
		item.setCommunity("阳光小区");
		item.setTitle("打扫两室一厅");
		item.setPrice("50.0");
		item.setPriceUnit(priceUnit);
		item.setIsMyOrder(mine);
		return item;
	}

	@Test
	public void catchRowsShowTheOffersOfOthersAndReportTheTappedRow() {
		List<NeedItem> items = new ArrayList<NeedItem>();
		items.add(need("小王", ApiConfig.PRICE_TYPE_NORMAL_PERHOUR, false));
		items.add(need("我", ApiConfig.PRICE_TYPE_MEET, true));
		NeedItemAdapter adapter = new NeedItemAdapter(RuntimeEnvironment.getApplication(), items, 1);
		final List<Integer> tapped = new ArrayList<Integer>();
		adapter.setListener(new NeedItemAdapter.NeedItemAdapterListener() {
			public void onItemClick(List<NeedItem> lists, int position) { tapped.add(position); }
			public void onActBtnClick(List<NeedItem> lists, int position) { tapped.add(100 + position); }
		});
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		View row = adapter.getView(0, null, parent);
		assertEquals("小王", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// The category line joins a fixed prefix and the item's category with " • ".
		assertEquals("谁来帮我 • 保洁", ((TextView) row.findViewById(R.id.tv_category)).getText().toString());
		assertEquals("50.0", ((TextView) row.findViewById(R.id.price_pre)).getText().toString());
		assertEquals("元/小时", ((TextView) row.findViewById(R.id.price_subfix)).getText().toString());
		Button catchBtn = (Button) row.findViewById(R.id.catch_btn);
		assertEquals(View.VISIBLE, catchBtn.getVisibility());
		assertEquals("立即抢单", catchBtn.getText().toString());
		// The female sex set in need() hides the male icon.
		assertEquals(View.GONE, row.findViewById(R.id.img_male).getVisibility());

		// the recycled row shows the user's own need: no catch button, a price to be agreed
		row = adapter.getView(1, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.catch_btn).getVisibility());
		assertEquals("面谈", ((TextView) row.findViewById(R.id.price_pre)).getText().toString());

		// The order of steps fixes the expected list: row 1's container is clicked first and
		// records 1, then row 0 is bound into the same view and its catch button records 100 + 0,
		// giving "[1, 100]".
		row.findViewById(R.id.container).performClick();
		adapter.getView(0, row, parent).findViewById(R.id.catch_btn).performClick();
		assertEquals("[1, 100]", tapped.toString());
	}
}
