// Stand-in for the MapABC map SDK (com.mapabc.mapapi.MyLocationOverlay): gets fixes from the
// platform LocationManager (network and GPS) and draws the last one as a dot; not the real SDK.
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager mLocationManager;
	private final MapView mMapView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mEnabled;
	private Location mLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mMapView = mapView;
		mPaint.setColor(Color.rgb(0x33, 0x77, 0xEE));
	}

	/**
	 * 没有可用的定位源时返回 false
	 */
	public synchronized boolean enableMyLocation() {
		boolean requested = false;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (mLocationManager.isProviderEnabled(provider)) {
					mLocationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
					requested = true;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		mEnabled = requested;
		return requested;
	}

	public synchronized void disableMyLocation() {
		mLocationManager.removeUpdates(this);
		mEnabled = false;
	}

	public synchronized boolean isMyLocationEnabled() {
		return mEnabled;
	}

	public synchronized GeoPoint getMyLocation() {
		if (mLocation == null) return null;
		return new GeoPoint((int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6));
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		mLocation = location;
		mMapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint point = getMyLocation();
		if (shadow || point == null) return;
		Point p = mapView.getProjection().toPixels(point, null);
		canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, mPaint);
	}
}
