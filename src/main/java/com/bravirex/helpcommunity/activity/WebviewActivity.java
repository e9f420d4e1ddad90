/*
 * Shows a web page whose address comes from the "url" extra. The page title is mirrored into the
 * navigation bar, and both back controls step through page history before closing.
 */
package com.bravirex.helpcommunity.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

/**
 * 网页显示：使用帮助、软件协议、广告链接，地址由 "url" 传入
 */
public class WebviewActivity extends NoTitleBarActivity {

	private WebView webView;
	private NavigationBar nav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		// 没有地址（如广告没有外链）时直接关闭
		if (url == null || url.equals("")) {
			// Returning right after finish skips all setup, so webView stays null.
			finish();
			return;
		}
		setContentView(R.layout.activity_webview);

		nav = (NavigationBar) findViewById(R.id.nav_bar);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					back();
				}
			}
		});

		webView = (WebView) findViewById(R.id.webView1);
		// Pages loaded here can run JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Each received page title replaces the navigation bar text.
				nav.setTitleText(title);
			}
		});
		webView.loadUrl(url);
	}

	private void back() {
		// Steps back through page history first; only on the first page does back close the
		// activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The null check covers the case where onCreate returned before webView was set.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
