/*
 * Application singleton that sets up the shared ImageLoader and keeps a list of started activities
 * so that exit() can close them all.
 */
package com.bravirex.helpcommunity.app;

import android.app.Activity;
import android.app.Application;

import com.bravirex.helpcommunity.api.XmppClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用：记录打开的Activity，退出时全部关闭
 */
public class HelpCommunityApplication extends Application {

	private static HelpCommunityApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	public static HelpCommunityApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭所有Activity，断开XMPP连接并结束进程
	 */
	public void exit() {
		// Order: every activity finishes, the list empties, XMPP disconnects, and then
		// System.exit(0) ends the process.
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		XmppClient.getInstance().disConnect();
		System.exit(0);
	}
}
