package com.zq.util;

/** The device's last position (0, 0 while there is none), set by the home screen. */
public class LocationUtils {
	public static double latitude, longitude;

	/** The distance in metres between two points (haversine, earth radius 6371 km). */
	public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
