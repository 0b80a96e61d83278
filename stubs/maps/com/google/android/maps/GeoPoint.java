/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves.
 * Only the members the app calls: a plain map view without tiles, a simple projection around its
 * centre and zoom, overlays that draw and take taps, and children placed at geo points.
 */
package com.google.android.maps;

/** A point in microdegrees. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
