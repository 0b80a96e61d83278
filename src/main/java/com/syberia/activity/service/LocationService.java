/*
 * Runs in the background while started. It takes fixes from both the GPS and the network providers
 * and writes each one into the stored user record through DBHandler. Updates are requested in
 * onCreate and removed in onDestroy with the same listener, so the two calls must stay paired.
 * Binding is not supported.
 */
package com.syberia.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.syberia.data.DBHandler;

/**
 * 后台定位：运行期间监听 gps 与 network 定位，把每次定位存入用户记录
 */
public class LocationService extends Service {
	/**
	 * Both values are passed to requestLocationUpdates as the minimum time in ms and the minimum
	 * distance in metres between fixes, for each provider.
	 */
	private static final int MINTIME = 5000; // 5 seconds
	private static final int MINDISTANCE = 10; // 10 meters

	private LocationManager locationManager;
	private DBHandler dbHandler;

	/**
	 * One listener serves both providers, so fixes from the two sources arrive here interleaved.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// 没有地图厂商的定位库，地图坐标即设备坐标
			dbHandler.update(location.getLatitude(), location.getLongitude(), location.getAccuracy());
			// The second write also stores bearing and speed, with an empty message string.
			dbHandler.update(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
					location.getBearing(), location.getSpeed(), "");
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// DBHandler is created before updates are requested, because a fix may arrive as soon as
		// the listener is registered.
		dbHandler = new DBHandler(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINTIME, MINDISTANCE, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINTIME, MINDISTANCE, locationListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null lets clients start the service but not bind to it.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A single call stops both providers, because they share the listener.
		locationManager.removeUpdates(locationListener);
	}
}
