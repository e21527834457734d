// Stand-in for the MapABC map SDK (com.mapabc.mapapi.Geocoder): hands the lookup on to the
// platform's android.location.Geocoder; the key is not used; not the real SDK.
package com.mapabc.mapapi;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

public class Geocoder {
	private final android.location.Geocoder mGeocoder;

	public Geocoder(Context context, String key) {
		mGeocoder = new android.location.Geocoder(context);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return mGeocoder.getFromLocation(latitude, longitude, maxResults);
	}
}
