// Stand-in for the MapABC map SDK (com.mapabc.mapapi.Overlay): something MapView draws on top of
// the map; not the real SDK.
package com.mapabc.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	/**
	 * 每次重画时调用两次：先 shadow 为 true，再为 false
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
