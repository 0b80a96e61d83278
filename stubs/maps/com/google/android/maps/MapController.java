/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves.
 * Only the members the app calls: a plain map view without tiles, a simple projection around its
 * centre and zoom, overlays that draw and take taps, and children placed at geo points.
 */
package com.google.android.maps;

/** Moves and zooms the map view. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
