/*
 * Keeps the device's latest location from the GPS and network providers and forwards every update
 * to one static callback. init must run before the first getInstance, because the constructor
 * reads the static context. registerLocationManager starts updates and destroyLocationManager
 * stops them.
 */
package com.syberia.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LedLocationManager {
	private final String TAG="LedLocationManager";
	
	private LocationListener locationListener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG,"onLocationChanged");
			updateLocation(location);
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
    public interface LocationCallBack{
    	public void onCurrentLocation(Location location);
    }
    /**
     * Shared by all instances; it stays null until the first update arrives.
     */
    private static Location lastLocation=null;
    
    private static LocationCallBack mCallback;
    private static LedLocationManager instance;
    private static Context mContext;
	private LocationManager locationManager;

    public static void init(Context c,LocationCallBack callback){
    	mContext=c;
    	mCallback=callback;
    }
	/**
	 * The first call only builds the instance. Every later call also pushes lastLocation to the
	 * callback, and that value may still be null.
	 */
	public static LedLocationManager getInstance(){
		if(instance==null){
			instance=new LedLocationManager();
		}else{
			mCallback.onCurrentLocation(lastLocation);
		}
		return instance;
	}
	
	public LedLocationManager(){
		locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	/**
	 * Stores the location before notifying, so a callback that calls getMyLocation sees the new
	 * value.
	 */
	private void updateLocation(Location location){
		lastLocation=location;
        mCallback.onCurrentLocation(location);
	}
	
	public Location getMyLocation(){
        return lastLocation;
	}
	
	public void destroyLocationManager(){
		Log.d(TAG,"destroyLocationManager");
		locationManager.removeUpdates(locationListener);
	}

    /**
     * Both providers feed the same listener, so whichever reports last sets lastLocation. Updates
     * are requested with a minimum time of 5000 ms and a minimum distance of 10 m.
     */
    public void registerLocationManager(){
    	Log.d(TAG,"registerLocationManager");
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINTIME, MINDISTANCE, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINTIME, MINDISTANCE, locationListener);
    }
	
	private static final int MINTIME = 5000; // 5 seconds
	private static final int MINDISTANCE = 10; // 10 meters
}
