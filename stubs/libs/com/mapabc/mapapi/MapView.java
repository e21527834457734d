// Stand-in for the MapABC map SDK (com.mapabc.mapapi.MapView): a View without map tiles that draws
// a plain background with the Web Mercator tile grid, then its overlays, and pans when dragged; not
// the real SDK.
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MAX_ZOOM = 20;

	GeoPoint mCenter = new GeoPoint(39908672, 116397544);
	int mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private final Paint mGridPaint = new Paint();
	private float mLastX;
	private float mLastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGridPaint.setColor(Color.rgb(0xD8, 0xD2, 0xC4));
		mGridPaint.setStrokeWidth(1);
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * 替身地图没有卫星图
	 */
	public void setSatellite(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEF, 0xEB, 0xE2));
		double size = Projection.worldSize(mZoom);
		int w = getWidth();
		int h = getHeight();
		int x0 = (int) ((w / 2.0 - Projection.worldX(mCenter, size)) % 256);
		int y0 = (int) ((h / 2.0 - Projection.worldY(mCenter, size)) % 256);
		for (int x = x0; x < w; x += 256) {
			canvas.drawLine(x, 0, x, h, mGridPaint);
		}
		for (int y = y0; y < h; y += 256) {
			canvas.drawLine(0, y, w, y, mGridPaint);
		}
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getX() - mLastX);
			int dy = (int) (event.getY() - mLastY);
			if (dx != 0 || dy != 0) {
				mController.setCenter(mProjection.fromPixels(getWidth() / 2 - dx, getHeight() / 2 - dy));
				mLastX += dx;
				mLastY += dy;
			}
			break;
		}
		return true;
	}
}
