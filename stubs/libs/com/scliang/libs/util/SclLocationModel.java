// Replacement for SclLocationModel of com.scliang.libs (a library not published anywhere): rebuilt
// from how this app calls it, on the platform LocationManager; not the original code.
package com.scliang.libs.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;

/**
 * 用网络和 GPS 定位，取到第一个位置后停止并反查地址；超时或没有可用的定位源时报告失败。
 */
public class SclLocationModel {
	private static final long TIMEOUT = 60 * 1000;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private HandlerThread mThread;
	private Handler mHandler;
	private LocationListener mLocationListener;

	public SclLocationModel(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public synchronized void start(final SclLocationListener listener) {
		stop();
		listener.onStart();
		mThread = new HandlerThread("SclLocationModel");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		final LocationListener ll = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (finish(this)) found(listener, location);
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
		};
		mLocationListener = ll;
		boolean requested = false;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (mLocationManager.isProviderEnabled(provider)) {
					mLocationManager.requestLocationUpdates(provider, 1000, 0, ll, mThread.getLooper());
					requested = true;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		if (!requested) {
			stop();
			listener.findLocationFaild();
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (finish(ll)) listener.findLocationFaild();
			}
		}, TIMEOUT);
	}

	public synchronized void stop() {
		if (mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
		}
		if (mThread != null) {
			mHandler.removeCallbacksAndMessages(null);
			mThread.quit();
			mThread = null;
			mHandler = null;
		}
	}

	/**
	 * 本次定位仍在进行时结束它并返回 true
	 */
	private synchronized boolean finish(LocationListener ll) {
		if (ll != mLocationListener) return false;
		stop();
		return true;
	}

	private void found(SclLocationListener listener, Location location) {
		listener.findLocation(location);
		List<Address> list = null;
		try {
			list = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null && list.size() > 0) {
			listener.findLocationAddress(list.get(0));
		} else {
			listener.findLocationAddressFaild();
		}
	}
}
