package com.bravirex.helpcommunity.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GPSDistanceTest {

	@Test
	public void distanceIsTheGreatCircleLengthInKm() {
		// one degree along a meridian: 6378.137 * pi / 180
		assertEquals(111.32, GPSDistance.DistanceOfTwoPoints(30, 120, 31, 120), 0.01);
		// Beijing (Tiananmen) to Shanghai (People's Square), about 1068 km
		assertEquals(1068, GPSDistance.DistanceOfTwoPoints(39.9087, 116.3975, 31.2304, 121.4737), 3);
	}
}
