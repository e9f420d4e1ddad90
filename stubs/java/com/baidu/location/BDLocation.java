// Stand-in for BDLocation of the Baidu location SDK (com.baidu.location), which no package registry
// serves. Written from this app's callers: one position fix with its address, filled by the
// LocationClient stand-in.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String province, city, district, street, streetNumber, addrStr;

	BDLocation(double latitude, double longitude, String province, String city,
			String district, String street, String streetNumber, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
