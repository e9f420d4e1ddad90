/*
 * Tests SHandInputActivity, the screen where a second-hand item is published. The first test
 * registers a user with one position in use and fills the form. It answers the category and
 * newness pickers through Robolectric's result delivery, publishes, then lists the server's items
 * and checks each stored field. The second test feeds three generated PNGs through the photo
 * dialog and checks the grid's thumbnails and the cache files that go with them. pick is the
 * helper both pickers share: it clicks a row and returns a result for the intent that click
 * started.
 */
package com.bravirex.helpcommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.api.ApiClent;
import com.bravirex.helpcommunity.api.PostParams;
import com.bravirex.helpcommunity.user.model.GsonObject;
import com.bravirex.helpcommunity.user.model.PositionModel;
import com.bravirex.helpcommunity.user.model.SHandCategoryModel;
import com.bravirex.helpcommunity.user.model.SHandModel;
import com.bravirex.helpcommunity.user.model.UserModel;
import com.bravirex.helpcommunity.util.GlobalValue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SHandInputActivityTest {

	/** Answers the picker this row opens as the picker would. */
	private static void pick(SHandInputActivity a, int row, int resultCode, Intent data) {
		a.findViewById(row).performClick();
		// receiveResult hands the code and data to the activity's onActivityResult for the started
		// intent, as a picker would on finishing.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultCode, data);
	}

	@Test
	public void aPublishedItemIsListedByTheServer() throws Exception {
		ApiServer.ensureStarted();
		GlobalValue gc = GlobalValue.getInstance();
		// userId and me.id are both set to the newly registered id, so the item is published as
		// this user and read back with that id as its owner.
		gc.userId = StandIn.register(StandIn.tel());
		gc.me = new UserModel();
		gc.me.id = gc.userId;
		PositionModel home = new PositionModel();
		// isUse = 1 marks home as the position in use; its text is later expected as the item's
		// position.
		home.isUse = 1;
		home.text = "幸福小区3栋";
		gc.userPositions.clear();
		gc.userPositions.add(home);

		SHandInputActivity a = Robolectric.buildActivity(SHandInputActivity.class).setup().get();
		// Adding the user id to the title makes it unique on a server shared with other tests, so
		// the later search by title finds this item alone.
		String title = "九成新电饭煲" + gc.userId;
		((EditText) a.findViewById(R.id.secondHandTitle)).setText(title);
		((EditText) a.findViewById(R.id.description)).setText("搬家转让，功能正常");
		((EditText) a.findViewById(R.id.originalCost)).setText("200");
		((EditText) a.findViewById(R.id.price)).setText("80");
		a.findViewById(R.id.right_btn).performClick();
		// All text fields are filled, yet without a category the publish is refused with a toast.
		assertEquals("请选择物品类别", ShadowToast.getTextOfLatestToast());

		SHandCategoryModel appliances = new SHandCategoryModel();
		appliances.id = 2;
		appliances.text = "家电";
		// 2002 and 2001 are the result codes this form is answered with for category and newness;
		// the category arrives as a model plus the row index it was picked from.
		pick(a, R.id.rl_category, 2002, new Intent().putExtra("category", appliances).putExtra("positionIndex", 2));
		pick(a, R.id.rl_percentOfNewLayout, 2001, new Intent().putExtra("text", "九成新").putExtra("value", 0.9f));
		a.findViewById(R.id.right_btn).performClick();
		// The publish is answered asynchronously; the screen finishes and shows 发布成功 once it
		// succeeds.
		StandIn.until(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		StandIn.Answer list = new StandIn.Answer();
		ApiClent.getSecondHands(PostParams.getSecondHandsPosts(gc.userId, 2, 0, 50, 0, "", 0, "byNewly", 0, 0), list);
		JSONArray items = list.data();
		SHandModel found = null;
		for (int i = 0; i < items.length(); i++) {
			// Each list entry is a JSON string; it goes through replaceArrayJsonStr before Gson
			// turns it into an SHandModel.
			SHandModel h = GsonObject.fromJsonStr(ApiClent.replaceArrayJsonStr(items.getString(i)), SHandModel.class);
			if (title.equals(h.title))
				found = h;
		}
		assertEquals("家电", found.category.text);
		assertEquals(80f, found.sellPrice, 0f);
		// The form's 原价 field 200 is stored as buyPrice and its 价格 field 80 as sellPrice; the
		// newness picker's value 0.9 is stored as old.
		assertEquals(200f, found.buyPrice, 0f);
		assertEquals(0.9f, found.old, 0.0001f);
		assertEquals("幸福小区3栋", found.position.text);
		assertEquals(gc.userId, found.who.id);
		assertEquals("sh_send", found.status);
	}

	/** A photo of the given size, of noise, so that a large one is well over 35000 bytes. */
	private static String photo(File dir, String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// A fixed seed gives the same pixels every run; random pixels compress poorly, so even a
		// 120×120 PNG stays large on disk.
		Random noise = new Random(1);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, noise.nextInt());
		File f = new File(dir, name);
		ImageIO.write(img, "png", f);
		return f.getPath();
	}

	@Test
	public void largeSquarePhotosFromTheAlbumShowAndTheirCacheGoesWithThem() throws Exception {
		SHandInputActivity a = Robolectric.buildActivity(SHandInputActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview_imags);
		// Position 0 of the empty grid is the add tile; clicking its image opens a dialog whose
		// dialogPickPhoto row starts the album picker.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_item).performClick(); // "+"
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPickPhoto).performClick();
		ArrayList<String> picked = new ArrayList<String>(Arrays.asList(photo(a.getFilesDir(), "small.png", 10, 10),
				photo(a.getFilesDir(), "square.png", 120, 120), photo(a.getFilesDir(), "wide.png", 130, 117)));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 0,
				new Intent().putStringArrayListExtra("listpath", picked));

		// Three picked photos plus the add tile gives 4 entries.
		assertEquals(4, grid.getAdapter().getCount());
		// Only positions 1 and 2, the square and the wide photo, are checked for a drawable; the
		// 10×10 one at position 3 is not.
		for (int i = 1; i <= 2; i++)
			assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.image_item)).getDrawable());
		// The cache file takes the picked file's base name with .jpg in the external cache dir:
		// square.png becomes square.jpg.
		File squareCache = new File(a.getExternalCacheDir(), "square.jpg");
		assertTrue(squareCache.exists());
		View square = grid.getAdapter().getView(1, null, grid);
		// Deleting a photo removes its cached JPEG and leaves the others' files; the grid drops
		// from 4 entries to 3.
		square.findViewById(R.id.delete_markview).performClick();
		assertFalse(squareCache.exists());
		assertTrue(new File(a.getExternalCacheDir(), "wide.jpg").exists());
		assertEquals(3, grid.getAdapter().getCount());
	}
}
