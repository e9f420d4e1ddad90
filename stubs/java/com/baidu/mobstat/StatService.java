// Stand-in for StatService of the Baidu mobile statistics SDK (com.baidu.mobstat), which no package
// registry serves. Written from this app's callers: analytics are not sent anywhere; the calls
// only log (at debug level) so that the app runs.
package com.baidu.mobstat;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
		Log.d(TAG, "channel " + channel);
	}

	/**
	 * Setters from here on do nothing; the SDK's decide what is recorded and when it is sent.
	 */
	public static void setOn(Context context, int exceptionAnalysisFlag) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy,
			int timeInterval, boolean onlyWifi) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setDebugOn(boolean debugOn) {
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onResume(Fragment fragment) {
		Log.d(TAG, "onResume " + fragment.getClass().getSimpleName());
	}

	public static void onPause(Fragment fragment) {
		Log.d(TAG, "onPause " + fragment.getClass().getSimpleName());
	}
}
