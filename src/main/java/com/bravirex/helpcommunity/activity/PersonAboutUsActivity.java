/*
 * Shows the installed version name read from PackageManager and handles the about-page actions.
 * These actions are a phone call button, two empty contact handlers, and opening the software
 * agreement URL in WebviewActivity.
 */
package com.bravirex.helpcommunity.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravirex.helpcommunity.R;
import com.bravirex.helpcommunity.user.model.SoftwareModel;
import com.bravirex.helpcommunity.view.NavigationBar;
import com.bravirex.helpcommunity.view.NoTitleBarActivity;

public class PersonAboutUsActivity extends NoTitleBarActivity {
	private static final String PLATFORM = "android";
	private SoftwareModel mSoftware = new SoftwareModel();
	TextView tvVersion;
	String versionname = "";
	/**
	 * versionCode is stored but only versionname is displayed.
	 */
	int versionCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_person_aboutus);
		tvVersion = (TextView) findViewById(R.id.tv_person_aboutus_name);

		// If the package lookup throws, the label shows "Failure" and versionCode falls back to 1.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionname = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			versionname = "Failure";
			versionCode = 1;
		}
		tvVersion.setText("十八帮 V" + versionname);
		NavigationBar nav = (NavigationBar) findViewById(R.id.title);
		nav.setListener(new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		});
	}

	public void OnTelClick(View source) {
		String number = "02000000000";
		// ACTION_CALL places the call directly rather than opening the dialer, so it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
		startActivity(intent);
	}
	public void weixinContact(View source) {

	}
	public void xinlangContact(View source) {

	}
	public void softwareAgreement(View source) {
		Intent i = new Intent(this, WebviewActivity.class);
		// WebviewActivity receives the agreement address under the "url" extra.
		i.putExtra("url", getString(R.string.url_softwateagreement));
		startActivity(i);
	}

	

}
