// Stand-in for the MapABC map SDK (com.mapabc.mapapi.MapActivity): a plain Activity that hosts a
// MapView; not the real SDK.
package com.mapabc.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {
	public static final int MAP_MODE_BITMAP = 2;

	/**
	 * 替身地图只有一种画法，模式不起作用
	 */
	public void setMapMode(int mode) {
	}
}
