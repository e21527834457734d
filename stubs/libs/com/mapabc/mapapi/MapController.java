// Stand-in for the MapABC map SDK (com.mapabc.mapapi.MapController): moves and zooms a MapView; not
// the real SDK.
package com.mapabc.mapapi;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.postInvalidate();
	}

	/**
	 * 替身地图不做动画，直接移到该点
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		mMapView.mZoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoom));
		mMapView.postInvalidate();
		return mMapView.mZoom;
	}
}
