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
import android.widget.GridView;

import com.bravirex.helpcommunity.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

	/** The device's picture store with two pictures, newest first. */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() { return true; }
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
		Robolectric.setupContentProvider(Pictures.class, "media");
		ChooseActivity a = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.id_gridView);
		assertEquals(2, grid.getAdapter().getCount());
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
		assertNull(shadowOf(b).getResultIntent());
	}
}
