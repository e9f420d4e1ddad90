// Stand-in for PushAgent of the Umeng push SDK (com.umeng.message), which no package registry
// serves. Written from this app's callers: no push service is reached; enable() only logs.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void enable() {
		Log.d("PushAgent", "enable (stand-in: no push service)");
	}
}
