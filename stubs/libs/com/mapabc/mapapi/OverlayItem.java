// Stand-in for the MapABC map SDK (com.mapabc.mapapi.OverlayItem): one marked point of an
// ItemizedOverlay; not the real SDK.
package com.mapabc.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	final GeoPoint mPoint;
	Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
