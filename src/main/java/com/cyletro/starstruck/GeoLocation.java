/*
 * A latitude and longitude pair that can measure its great-circle distance to another.
 */
package com.cyletro.starstruck;

import astro.calc.DeadReckoning;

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

	/** Great-circle distance in nautical miles, that is the central angle in minutes of arc. */
	public double distanceFrom(GeoLocation other) {
		// Latitude stands in for declination and longitude for GHA, since the formula is the same.
		// Degrees times 60 gives nautical miles, so points 1° apart are 60 miles apart.
		return DeadReckoning.getDistance(lat, longitude, other.lat, other.longitude) * 60.0;
	}
}
