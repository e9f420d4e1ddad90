/*
 * Base activity that removes the window title in onCreate.
 */
package com.bravirex.helpcommunity.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 无标题栏的Activity，各界面用自己的NavigationBar作标题
 */
public class NoTitleBarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses call
		// super.onCreate before setContentView, as PreviewActivity does.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
