/*
 * Checks ImageCycleView's automatic turning. Three ADInfo adverts are set with a listener that
 * records each URL displayImage is asked for. The main looper's clock is then moved on in 3000 ms
 * steps, and the pager's current item is read after each step. After pushImageCycle, the same
 * clock moves no longer turn the page.
 */
package com.bravirex.helpcommunity.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravirex.helpcommunity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCycleViewTest {

	@Test
	public void advertsTurnEveryThreeSecondsUntilPaused() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty attribute set is enough to build the view, and setContentView attaches it to
		// the activity's window.
		ImageCycleView view = new ImageCycleView(a, Robolectric.buildAttributeSet().build());
		a.setContentView(view);
		final List<String> shown = new ArrayList<String>();
		ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
		for (String url : new String[] { "http://x/a.png", "http://x/b.png", "http://x/c.png" }) {
			ADInfo info = new ADInfo();
			info.setUrl(url);
			infos.add(info);
		}
		view.setImageResources(infos, new ImageCycleView.ImageCycleViewListener() {
			public void displayImage(String imageURL, ImageView imageView) { shown.add(imageURL); }
			public void onImageClick(ADInfo info, int position, View imageView) { }
		});
		// Runs the work posted while the adverts were set, before the pager and the children of
		// viewGroup are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager_banner);
		assertEquals(3, ((ViewGroup) view.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("http://x/a.png", shown.get(0));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0, pager.getCurrentItem()); // after the last advert comes the first again

		view.pushImageCycle();
		// 9000 ms covers three periods that would each have turned the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertEquals(0, pager.getCurrentItem());
	}
}
