package com.example.yiqiwan_two.location;

import android.content.Intent;
import android.location.Location;

import com.mapabc.mapapi.MyLocationOverlay;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the map library's my-location overlay so that each location fix is broadcast, and a
 * failure broadcast is sent once 60 seconds pass. On each fix it adds itself to the map's overlays
 * if absent and, unless disabled, moves the activity's map point to the new location. Enabling
 * starts the one-shot timer, and disabling cancels it.
 */
public class LocationOverlay extends MyLocationOverlay {
	public static final String BROADCAST_LOCATION_CHANGED = "broadcast_location_changed";
	public static final String BROADCAST_LOCATION_FAILD = "broadcast_location_faild";
	public static final String CHANGED_LOCATION = "changed_location";

	private MapModifyLocationActivity mShowMapActivity;
    private boolean isSetPointInMapView;
	private Timer mFindTimeout;

	public LocationOverlay(MapModifyLocationActivity mapActivity) {
		super(mapActivity.getMainApplication(), mapActivity.getMapView());
		mShowMapActivity = mapActivity;
        isSetPointInMapView = true;
	}

    public void setPointInMapView(boolean set) {
        isSetPointInMapView = set;
    }

	@Override
    public synchronized void disableMyLocation() {
		super.disableMyLocation();
        // Cancelling here stops a pending failure broadcast once location updates are turned off.
        if (mFindTimeout != null) {
            mFindTimeout.cancel();
            mFindTimeout = null;
        }
	}

	/* (non-Javadoc)
	 * @see com.mapabc.mapapi.MyLocationOverlay#enableMyLocation()
	 */
	@Override
    public synchronized boolean enableMyLocation() {
        return enableMyLocation(true);
    }

    public synchronized boolean enableMyLocation(final boolean timeout) {
        // Any earlier timer is cancelled so that only one failure countdown is pending at a time.
        if (mFindTimeout != null) {
            mFindTimeout.cancel();
            mFindTimeout = null;
        }
        mFindTimeout = new Timer();
        // This fires once after 1000 * 60 = 60000 ms on the Timer's own thread. It is cancelled
        // only by disableMyLocation() or by another enableMyLocation() call, not by a location
        // fix.
        mFindTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                // With timeout false, location updates stay on but the failure broadcast is still
                // sent.
                if (timeout) {
                    disableMyLocation();
                }
                Intent bi = new Intent(BROADCAST_LOCATION_FAILD);
                mShowMapActivity.sendBroadcast(bi);
            }
        }, 1000 * 60);
		return super.enableMyLocation();
	}

	@Override
    public synchronized void onLocationChanged(Location location) {
		super.onLocationChanged(location);

        Intent bi = new Intent(BROADCAST_LOCATION_CHANGED);
        bi.putExtra(CHANGED_LOCATION, location);
        mShowMapActivity.sendBroadcast(bi);

        // The contains check keeps repeated fixes from adding this overlay more than once.
        if (!mShowMapActivity.getMapView().getOverlays().contains(this))
            mShowMapActivity.getMapView().getOverlays().add(this);
        // setPointInMapView(false) keeps the broadcasts and overlay but stops the map point from
        // following each fix.
        if (isSetPointInMapView) {
            mShowMapActivity.setPointToMap(getMyLocation(), false);
        }
    }

}
