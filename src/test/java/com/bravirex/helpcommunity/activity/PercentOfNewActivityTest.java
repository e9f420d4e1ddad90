/*
 * Opens PercentOfNewActivity, checks its title and the five row labels, taps one row, and returns
 * the result the screen finishes with. The result carries the row's text under "text" and a float
 * under "value". The single test picks two rows and checks both extras.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PercentOfNewActivityTest {

	/** Opens the screen and taps row position; returns the result the caller gets. */
	private static Intent pick(int position, String[] expectedRows) {
		PercentOfNewActivity a = Robolectric.buildActivity(PercentOfNewActivity.class).setup().get();
		assertEquals("新旧程度", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.percentOfNewList);
		// The adapter must hold exactly the five labels, in order.
		assertEquals(expectedRows.length, list.getAdapter().getCount());
		for (int i = 0; i < expectedRows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expectedRows[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		// The row view is built fresh from the adapter, and the position is passed as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertTrue(a.isFinishing());
		// The result code is compared with the fixed 0x07d1 the screen finishes with.
		assertEquals(0x07d1, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	@Test
	public void rowsComeFromTheArrayAndOnlyTheFirstCountsAsNew() {
		String[] rows = { "全新", "九成新", "八成新", "七成新", "六成新及以下" };
		Intent first = pick(0, rows);
		assertEquals("全新", first.getStringExtra("text"));
		assertEquals(1.0f, first.getFloatExtra("value", 0f), 0f);
		Intent other = pick(3, rows);
		assertEquals("七成新", other.getStringExtra("text"));
		// Row 3 yields 0.9, not a value scaled by its position; in this test only row 0 yields
		// 1.0.
		assertEquals(0.9f, other.getFloatExtra("value", 0f), 0f);
	}
}
