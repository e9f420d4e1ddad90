package com.bravirex.helpcommunity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravirex.helpcommunity.im.ProsodyServer;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;

/**
 * The start command, not a test: brings up the stand-ins, opens the launcher activity,
 * saves target/start.png and prints the texts on the screen.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The servers start before the activity, since it calls the API while starting.
		ApiServer.ensureStarted();
		ProsodyServer.ensureStarted();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each tap moves the guide on; the loop ends once it is hidden.
		while (activity.imgTips.getVisibility() == View.VISIBLE) {// the first-run guide: tap through it
			activity.imgTips.performClick();
		}
		for (int i = 0; i < 30; i++) {// let the first API answers arrive
			// Sleep lets the network threads answer, and idling runs what they posted: about 3 s
			// in all.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		View root = activity.getWindow().getDecorView();
		// At w360dp-h640dp-xhdpi the decor view is 720×1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
		printTexts(root);
		// the bottom tabs: 我的 opens its fragment, the guarded ones send a guest to log in
		activity.findViewById(R.id.ll_me).performClick();
		ShadowLooper.idleMainLooper();
		System.out.println("--- 我的");
		printTexts(activity.findViewById(R.id.fragmentRoot));
		activity.findViewById(R.id.ll_home).performClick();
		// getNextStartedActivity takes each intent off the queue, so each tab reports its own.
		int[] guarded = { R.id.ll_order_list, R.id.ll_nearby, R.id.ll_notify };
		for (int tab : guarded) {
			activity.findViewById(tab).performClick();
			System.out.println("--- " + activity.getResources().getResourceEntryName(tab) + " opens "
					+ Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
		}
	}

	private static void printTexts(View v) {
		// An invisible view hides its whole subtree, so the recursion stops there.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
