package com.fendevia;

import com.google.android.maps.GeoPoint;

/**
 * Provides a utility to convert decimal representation of latitude and
 * longitude to the integer representation as requested by the {@link GeoPoint}
 * class, which stores coordinates in microdegrees.
 */
public class GeoUtil {

	/**
	 * Returns a new {@link GeoPoint} of the latitude and longitude.
	 * 
	 * @param latitude
	 *            the latitude.
	 * @param longitude
	 *            the longitude.
	 * @return the {@link GeoPoint} represented by the coordinates.
	 */
	public static GeoPoint getGeoPoint(double latitude, double longitude) {
		// Degrees are scaled by 1E6 to microdegrees
		return new GeoPoint((int) Math.round(latitude * 1E6),
				(int) Math.round(longitude * 1E6));
	}
}
