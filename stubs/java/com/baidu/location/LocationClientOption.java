// Stand-in for LocationClientOption of the Baidu location SDK (com.baidu.location), which no package
// registry serves. Written from this app's callers. The stand-in device always answers with the
// address, so only the scan interval matters.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Ignored here; the SDK returns coordinates in the system named, such as bd09ll or gcj02.
	 */
	public void setCoorType(String coorType) {
	}

	/** 定位间隔（毫秒），小于 1000 表示只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
