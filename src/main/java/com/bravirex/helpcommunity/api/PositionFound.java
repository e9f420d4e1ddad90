/*
 * Wraps a Baidu LocationClient. The constructor registers the listener, startFound applies the
 * options and starts locating, and stopFound stops it.
 */
package com.bravirex.helpcommunity.api;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位: 百度定位客户端取得位置后交给PositionFoundListener(城市、用户位置、附近小区)
 */
public class PositionFound {
	private LocationClient mLocationClient;

	public PositionFound(Context context) {
		mLocationClient = new LocationClient(context);
		PositionFoundListener listener = new PositionFoundListener();
		// 收到第一次定位后由监听者停止定位
		listener.setLocationClient(mLocationClient);
		mLocationClient.registerLocationListener(listener);
	}

	public void startFound() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms, in bd09ll coordinates and with address details, until the
		// client is stopped.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public void stopFound() {
		mLocationClient.stop();
	}
}
