// Stand-in for LocationClient of the Baidu location SDK (com.baidu.location), which no package
// registry serves. Written from this app's callers. It plays the device: after start() it delivers
// a BDLocation on the main thread to the registered listeners (again every scan interval of
// 1000 ms or more until stop()). The fix comes from system properties:
// helpcommunity.location.lat / .lng / .province / .city / .district / .street / .streetNumber /
// .addrStr, with defaults in Shanghai (addrStr defaults to city + district + street + number).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String P = "helpcommunity.location.";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = currentLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(location);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	/**
	 * The context is ignored in this stub; the SDK's client uses it to start and reach its
	 * location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private static BDLocation currentLocation() {
		String city = System.getProperty(P + "city", "上海市");
		String district = System.getProperty(P + "district", "黄浦区");
		String street = System.getProperty(P + "street", "南京东路");
		String streetNumber = System.getProperty(P + "streetNumber", "100号");
		return new BDLocation(
				Double.parseDouble(System.getProperty(P + "lat", "31.2304")),
				Double.parseDouble(System.getProperty(P + "lng", "121.4737")),
				System.getProperty(P + "province", "上海市"), city, district, street, streetNumber,
				System.getProperty(P + "addrStr", city + district + street + streetNumber));
	}
}
