package com.bravirex.helpcommunity;

import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Method tracing as a device does it: stopping when no trace runs is ignored (Robolectric's own
 * shadow throws), so the home screens' Debug calls run. Registered in robolectric.properties.
 */
@Implements(Debug.class)
public class ShadowDeviceDebug {

	@Implementation
	protected static void startMethodTracing(String tracePath) {
	}

	@Implementation
	protected static void stopMethodTracing() {
	}
}
