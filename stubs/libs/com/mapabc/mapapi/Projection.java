// Stand-in for the MapABC map SDK (com.mapabc.mapapi.Projection): converts between screen pixels of
// a MapView and GeoPoints with the Web Mercator projection at the view's current centre and zoom;
// not the real SDK.
package com.mapabc.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize(mMapView.mZoom);
		double wx = worldX(mMapView.mCenter, size) + x - mMapView.getWidth() / 2.0;
		double wy = worldY(mMapView.mCenter, size) + y - mMapView.getHeight() / 2.0;
		double lon = wx / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		double size = worldSize(mMapView.mZoom);
		out.x = (int) Math.round(worldX(in, size) - worldX(mMapView.mCenter, size) + mMapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, size) - worldY(mMapView.mCenter, size) + mMapView.getHeight() / 2.0);
		return out;
	}

	static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	static double worldX(GeoPoint p, double size) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * size;
	}

	static double worldY(GeoPoint p, double size) {
		double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, p.getLatitudeE6() / 1E6)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}
}
