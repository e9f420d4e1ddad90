/*
 * Great-circle distance in kilometres between two latitude/longitude points given in degrees.
 */
package com.bravirex.helpcommunity.util;

/**
 * 两个经纬度坐标之间的球面距离
 */
public class GPSDistance {
	private static final double EARTH_RADIUS = 6378.137;// 地球半径，单位km

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 计算两点间的距离（haversine公式），单位km
	 */
	public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Equal points give 0, and points one degree of latitude apart on one meridian give
		// 6378.137 × π/180 ≈ 111.32 km. Both differences are squared, so swapping the two points
		// gives the same result.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
