// Stand-in for BDLocationListener of the Baidu location SDK (com.baidu.location), which no package
// registry serves. Written from this app's callers.
package com.baidu.location;

public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);
}
