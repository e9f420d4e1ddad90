// Stand-in for SendStrategyEnum of the Baidu mobile statistics SDK (com.baidu.mobstat), which no
// package registry serves. Written from this app's callers.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	/**
	 * Only APP_START here; the SDK also offers ONCE_A_DAY and SET_TIME_INTERVAL.
	 */
	APP_START
}
