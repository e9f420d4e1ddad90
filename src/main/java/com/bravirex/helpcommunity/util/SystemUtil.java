/*
 * Decides whether the app is in the background. It finds its own process by name in
 * ActivityManager's running-process list and checks that process's importance.
 */
package com.bravirex.helpcommunity.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class SystemUtil {

	/**
	 * 判断本应用是否在后台运行（没有处于前台的界面）
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// With no process list to inspect, the app counts as in the background.
		if (processes == null)
			return true;
		for (RunningAppProcessInfo process : processes) {
			// Only a process named exactly like the package matches. Only IMPORTANCE_FOREGROUND
			// counts as foreground, so a visible but not foreground process counts as background.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// A package not found in the list also counts as background.
		return true;
	}
}
