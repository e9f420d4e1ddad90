/*
 * Tests ChooseActivity's picture grid and PreviewActivity against a content provider registered
 * under the authority "media", so the activity's picture query returns new.jpg and then old.jpg.
 * The first test taps grid items, then checks the paths returned on completion and the absent
 * result on back. The second checks the toast for an empty preview, then the pager and page
 * counter of the preview screen.
 */
package com.bravirex.helpcommunity.support.choosepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

	/** The device's picture store with two pictures, newest first. */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection, selection and sort order, and returns a new two-row cursor
		 * holding only the DATA column on every query.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { "/sdcard/DCIM/new.jpg" });
			c.addRow(new Object[] { "/sdcard/DCIM/old.jpg" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void returnsTheTappedPicturesAndNothingOnBack() {
		// Registered before the activity is built, because the grid is already filled once setup
		// returns.
		Robolectric.setupContentProvider(Pictures.class, "media");
		ChooseActivity a = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.id_gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Taps positions 1, 0, 1: this selects old.jpg, selects new.jpg, then deselects old.jpg,
		// leaving only new.jpg in the result.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1); // a second tap deselects
		a.findViewById(R.id.choose_complete).performClick();
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Arrays.asList("/sdcard/DCIM/new.jpg"), result.getStringArrayListExtra("listpath"));

		ChooseActivity b = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		b.findViewById(R.id.choose_back).performClick();
		assertTrue(b.isFinishing());
		// Leaving by back sets no result intent at all.
		assertNull(shadowOf(b).getResultIntent());
	}

	@Test
	public void previewShowsThePicturesPickedAndCountsThePageTurned() {
		Robolectric.setupContentProvider(Pictures.class, "media");
		ChooseActivity a = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		// With nothing picked yet, preview shows the 请先选择图片 toast.
		a.findViewById(R.id.choose_preview).performClick();
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) a.findViewById(R.id.id_gridView);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		a.findViewById(R.id.choose_preview).performClick();

		// The intent ChooseActivity started carries the two picked pictures, which gives the pager
		// its two pages.
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) p.findViewById(R.id.id_viewpager);
		TextView num = (TextView) p.findViewById(R.id.tv_img_num);
		assertEquals(2, pager.getAdapter().getCount());
		// The counter reads page index plus one over the total: index 0 of 2 shows 1/2, and
		// setCurrentItem(1) makes it 2/2.
		assertEquals("1/2", num.getText().toString());
		pager.setCurrentItem(1);
		assertEquals("2/2", num.getText().toString());
		p.findViewById(R.id.preview_back).performClick();
		assertTrue(p.isFinishing());
	}
}
