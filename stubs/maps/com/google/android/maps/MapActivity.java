/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves.
 * Only the members the app calls: a plain map view without tiles, a simple projection around its
 * centre and zoom, overlays that draw and take taps, and children placed at geo points.
 */
package com.google.android.maps;

import android.app.Activity;

/** The activity that hosts a MapView. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
