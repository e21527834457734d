/*
 * Shows a list of GongLuoPosition entries as map markers. The constructor converts each entry's
 * degree coordinates to a microdegree GeoPoint, wraps it in an OverlayItem sharing one marker
 * drawable, and calls populate, after which the ItemizedOverlay base reads the items back through
 * size and createItem.
 */
package com.example.yiqiwan_two.location;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.example.yiqiwan_two.TheApplication;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MapFlagOverlay extends ItemizedOverlay<OverlayItem> {

	private Drawable mDrawable;
	private List<OverlayItem> mGeoList;
	private List<GongLuoPosition> mItems;
	
	public MapFlagOverlay(TheApplication app,MapView mapView, Drawable drawble,
			List<GongLuoPosition> items) {
		super(null);
		
		mDrawable = drawble;
		
		mItems = items;
		mGeoList = new ArrayList<OverlayItem>();
		for(int i=0;i<mItems.size();i++){
			
			GongLuoPosition item = mItems.get(i);
			
			// The cast truncates microdegrees, e.g. 116.5 becomes 116500000.
			int la =  (int)(item.getLa() * 1e6);
			int lo =  (int)(item.getLo()* 1e6);
			GeoPoint point = new GeoPoint(la, lo);
			
			OverlayItem oi = new OverlayItem(point, "item"+i, "item"+i);
			oi.setMarker(mDrawable);
			mGeoList.add(oi);
		}
		
		// Must follow the loop, because populate reads the items back through size() and
		// createItem(i) from mGeoList.
		populate();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// All items share mDrawable, so centering its bounds here positions every marker the same
		// way.
		boundCenter(mDrawable);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

}
