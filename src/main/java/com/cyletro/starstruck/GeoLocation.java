package com.cyletro.starstruck;

/**
 * A position in degrees, latitude north and longitude east positive.
 */
public class GeoLocation {
	double lat;
	double longitude;

	public GeoLocation(double lat, double longitude) {
		this.lat = lat;
		this.longitude = longitude;
	}

	/**
	 * Great-circle distance in nautical miles, that is the central angle in minutes of arc
	 * (haversine form, which stays exact for short distances).
	 */
	public double distanceFrom(GeoLocation other) {
		double dLat = Math.toRadians(other.lat - lat);
		double dLong = Math.toRadians(other.longitude - longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(other.lat)) * Math.pow(Math.sin(dLong / 2), 2);
		return Math.toDegrees(2 * Math.asin(Math.min(1.0, Math.sqrt(a)))) * 60.0;
	}
}
