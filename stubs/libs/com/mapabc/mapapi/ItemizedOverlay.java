// Stand-in for the MapABC map SDK (com.mapabc.mapapi.ItemizedOverlay): holds the items given by
// createItem/size and draws each item's marker at its point; not the real SDK.
package com.mapabc.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * 用 size() 和 createItem() 取得全部条目
	 */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	/**
	 * 标记图以 (0,0) 为中心
	 */
	protected static Drawable boundCenter(Drawable d) {
		int w = Math.max(d.getIntrinsicWidth(), 0);
		int h = Math.max(d.getIntrinsicHeight(), 0);
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		Point p = new Point();
		for (Item item : mItems) {
			Drawable marker = item.mMarker != null ? item.mMarker : mDefaultMarker;
			if (marker == null || item.mPoint == null) continue;
			if (marker.getBounds().isEmpty()) boundCenter(marker);
			mapView.getProjection().toPixels(item.mPoint, p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
