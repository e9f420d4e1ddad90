/*
 * Checks that SecondHandOrderAdapter sizes the strike line over a row's old price to that row's
 * own text, including when a row view is reused for a longer price.
 */
package com.bravirex.helpcommunity.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.model.SHandOrderItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondHandOrderAdapterTest {

	/**
	 * The items differ only in old price, so any change in line width can only come from the old
	 * price text.
	 */
	private static SHandOrderItem item(String oldPrice) {
		SHandOrderItem item = new SHandOrderItem();
		item.setPicId(R.drawable.pic_item_default);
		item.setStatus("sh_send");
		item.setCategory("母婴");
		item.setSellPrice("120.0");
		item.setOldPrice(oldPrice);
		item.setTime("2016-06-01 10:00:00");
		return item;
	}

	/** The strike line is 14 px wider than the old price the row shows. */
	private static void assertStruck(View row, String shown) {
		TextView old = (TextView) row.findViewById(R.id.price_old);
		assertEquals(shown, old.getText().toString());
		// Measuring with UNSPECIFIED on both axes gives the text's natural width, apart from the
		// row's layout, and the line must be exactly that plus 14.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		old.measure(unspecified, unspecified);
		assertEquals(old.getMeasuredWidth() + 14, row.findViewById(R.id.price_line).getLayoutParams().width);
	}

	@Test
	public void theStrikeLineSpansTheOldPriceOfItsOwnRow() {
		List<SHandOrderItem> items = new ArrayList<SHandOrderItem>();
		items.add(item("200.0"));
		items.add(item("12000.0"));
		SecondHandOrderAdapter adapter = new SecondHandOrderAdapter(RuntimeEnvironment.getApplication(), items);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		View row = adapter.getView(0, null, parent);
		assertStruck(row, "200.0元");
		// Reusing the row for "12000.0元" fails if the adapter keeps the width it worked out for
		// "200.0元".
		row = adapter.getView(1, row, parent); // recycled
		assertStruck(row, "12000.0元");
	}
}
