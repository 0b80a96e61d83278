package com.syberia;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's geocoder: every lookup finds the addresses a test has set, or none. */
@Implements(Geocoder.class)
public class GeocoderStandIn {
	public static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}
}
