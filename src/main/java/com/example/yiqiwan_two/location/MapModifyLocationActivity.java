/*
 * Lets the user pick a place by long-pressing a map and hands the resolved place back to the
 * calling activity. onCreate draws one marker from the first entry of the "list" extra, or from a
 * default position when there is none. The touch listener starts a one-second timer on press and
 * cancels it on release or on a drift of more than 12 pixels. When the timer fires, onLongClicked
 * moves the marker, recenters the map and asks LocationToCity for a place name. The finish view
 * returns the last resolved GongLuoPosition as the "location" extra with RESULT_OK. mitems is the
 * list handed to the flag overlay, and after onCreate and after each long press it holds one
 * position.
 */
package com.example.yiqiwan_two.location;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.yiqiwan_two.SendActivity;
import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapModifyLocationActivity extends MapActivity{
	private TheApplication mTheApplication;
	private MapView mMapView;
	private MapController mMapController;
	private Projection mProjection;
	private TextView mTvLocation;
	private TextView mTvBack;
	private TextView mTvFinish;
	private Drawable mDrawableTip;
	
	/**
	 * Short name of the last resolved place, filled in by the LocationToCity callback.
	 */
	private String mLocation;
	
	// MapOverlay
	private MapFlagOverlay mMapFlagOverlay;// 图标标注
	private LocationOverlay mLocationOverlay;
	
	/**
	 * Timer for the press in progress, or null when no long press is pending.
	 */
	private Timer mLongClickTimer;
	/**
	 * Set to true in onCreate, so every long press vibrates for 50 ms.
	 */
	private boolean isLongClickVibrator;
	private Vibrator mVibrator;
	private Handler mHandler;
	
	/**
	 * Pixel position of the last ACTION_DOWN, used by ACTION_MOVE to measure how far the finger
	 * has drifted.
	 */
	private int[] mMoveOldPoint;
	private List<GongLuoPosition> mitems;
	/**
	 * Stays null until a LocationToCity lookup returns a non-null position.
	 */
	private GongLuoPosition mGongLuoPosition;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		mTheApplication = (TheApplication) getApplication();
		
		// 实例化相关的工具和Handler
		mHandler = new Handler();
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		
		// 初始化相应的数值
		mMoveOldPoint = new int[]{0,0};
		setMapMode(MAP_MODE_BITMAP);
		
		// 初始化View等将要使用到的组件及监听器
		mTvLocation = (TextView)findViewById(R.id.TextView_location_text);
		mTvBack = (TextView) findViewById(R.id.TextView_cancel);
		mTvFinish = (TextView) findViewById(R.id.TextView_finish);
		
		mTvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTvFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapModifyLocationActivity.this, SendActivity.class);
				// If finish is tapped before any lookup has completed, this extra is null.
				intent.putExtra("location", mGongLuoPosition);
				if(Tools.DEBUG)
					Log.i("test", "locatin = " + mLocation);
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mMapView = (MapView)findViewById(R.id.MapViewMap);
		mMapView.setOnTouchListener(mapTouchListener);
		mMapController = mMapView.getController();
		mProjection = mMapView.getProjection();
		mLocationOverlay = new LocationOverlay(this);
		
		isLongClickVibrator = true;
		mMapView.setSatellite(false);
		mDrawableTip = getResources().getDrawable(R.drawable.manual_marker);
		mMapController.setZoom(18);
		// Three cases: a non-empty list draws all its entries and centers on the first, an empty
		// list is filled with the default position, and a missing extra gets a new list with the
		// default position.
		mitems = getIntent().getParcelableArrayListExtra("list");
		if(mitems != null)
		{
			if(mitems.size() > 0)
			{
				GongLuoPosition pos = mitems.get(0);
				mMapFlagOverlay = new MapFlagOverlay(mTheApplication, mMapView,
						mDrawableTip, mitems);
				mMapView.getOverlays().add(mMapFlagOverlay);
				// Coordinates are stored as degrees and converted to micro-degrees, so a latitude
				// of 31.2 becomes 31200000.
				mMapController.setCenter(new GeoPoint(
						(int) (pos.getLa() * 1E6), (int) (pos.getLo() * 1E6)));
				mTvLocation.setText(String.valueOf(pos.getLa())
						+ ' ' + String.valueOf(pos.getLo()));
			}
			else
			{
				mitems.clear();
				GongLuoPosition pos = new GongLuoPosition();
				pos.setLa(GongLuoPosition.INIT_LA);
				pos.setLo(GongLuoPosition.INIT_LO);
				mitems.add(pos);
				mMapFlagOverlay = new MapFlagOverlay(mTheApplication, mMapView,
						mDrawableTip, mitems);
				mMapView.getOverlays().add(mMapFlagOverlay);
				// Fixed center given in micro-degrees, the same unit GeoPoint uses everywhere
				// here.
				mMapController.setCenter(new GeoPoint(
						 39908672, 116397544));
				mTvLocation.setText(String.valueOf(GongLuoPosition.INIT_LA)
						+ ' ' + String.valueOf(GongLuoPosition.INIT_LO));
			}
		}else
		{
			mitems = new ArrayList<GongLuoPosition>();
			GongLuoPosition pos = new GongLuoPosition();
			pos.setLa(GongLuoPosition.INIT_LA);
			pos.setLo(GongLuoPosition.INIT_LO);
			mitems.add(pos);
			mMapFlagOverlay = new MapFlagOverlay(mTheApplication, mMapView,
					mDrawableTip, mitems);
			mMapView.getOverlays().add(mMapFlagOverlay);
			mMapController.setCenter(new GeoPoint(
					 39908672, 116397544));
			mTvLocation.setText(String.valueOf(GongLuoPosition.INIT_LA)
					+ ' ' + String.valueOf(GongLuoPosition.INIT_LO));
		}
	}
	
	public TheApplication getMainApplication()
	{
		return this.mTheApplication;
	}
	
	public MapView getMapView()
	{
		return mMapView;
	}
	public MapController getMapController()
	{
		return mMapController;
	}
	
	/**
	 * 将指定经纬度设置为地图中心
	 * @param latitude	地理坐标的纬度
	 * @param longitude	地理坐标的经度
	 * @param center	未使用
	 */
	public void setPointToMap(double latitude, double longitude ,boolean center) {
		
		mMapController.animateTo(new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6)));
	}

	/**
	 * 将指定经纬度设置为地图中心
	 * @param geoPoint	地理坐标的具体位置
	 * @param center		未使用
	 */
	public void setPointToMap(GeoPoint geoPoint, boolean center) {
		if (geoPoint != null) {
			setPointToMap(geoPoint.getLatitudeE6()/1E6,
					geoPoint.getLongitudeE6()/1E6, center);
		}

		if (Tools.DEBUG)
			Log.i("MapModifyLocationActivity",
					"SetPointToMap Point == null : " + (geoPoint == null));
	}
	
	/**
	 * 启动地图定位
	 */
	public void enableMyLocation()
	{
		// The checks stop a second enable and stop the overlay from being added twice.
		if(mLocationOverlay != null && !mLocationOverlay.isMyLocationEnabled())
		{
			mLocationOverlay.enableMyLocation();
			mLocationOverlay.setPointInMapView(true);
			if(!mMapView.getOverlays().contains(mLocationOverlay))
				mMapView.getOverlays().add(mLocationOverlay);
		}
	}
	
	/**
	 * 关闭地图定位
	 */
	public void disableMyLocation()
	{
		// Mirrors enableMyLocation, so this does nothing unless location tracking is on.
		if(mLocationOverlay != null && mLocationOverlay.isMyLocationEnabled())
		{
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.setPointInMapView(false);
			if(mMapView.getOverlays().contains(mLocationOverlay))
				mMapView.getOverlays().remove(mLocationOverlay);
		}
	}

	/**
	 * Always returns false, so the MapView still gets every event for panning and zooming while
	 * the long-press timer runs beside it.
	 */
	private View.OnTouchListener mapTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch(action)
			{
				case MotionEvent.ACTION_DOWN:  {
					final int x = (int)event.getX();
					final int y = (int)event.getY();
					mMoveOldPoint[0] = x;
					mMoveOldPoint[1] = y;
					// The task keeps this local timer, so it cancels its own timer even after
					// mLongClickTimer has been cleared or replaced by a later press.
					final Timer timer = new Timer();
					mLongClickTimer = timer;
					mLongClickTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							
							// The TimerTask runs on the timer's thread, so the vibration, the
							// projection and the view updates are posted through the Handler made
							// in onCreate.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if(isLongClickVibrator)
									{
										mVibrator.vibrate(50);
									}
									// Uses the pixel from ACTION_DOWN, not where the finger is
									// when the second elapses.
									GeoPoint geoPoint = mProjection.fromPixels(x, y);
									onLongClicked(geoPoint);
								}
							});
							timer.cancel();
						}
					}, 1000);
					
				}break;
				
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				// Any of these ends the gesture, so a pending long press is dropped.
				case MotionEvent.ACTION_OUTSIDE:
					if(mLongClickTimer != null)
					{
						mLongClickTimer.cancel();
						mLongClickTimer = null;
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
				{
					// Uses the sum of the x and y distances: a move of 8 px right and 5 px down
					// gives 13, which is over 12 and cancels the timer.
					if(Math.abs((int)event.getX()-mMoveOldPoint[0])
							+ Math.abs((int)event.getY()-mMoveOldPoint[1]) > 12)
					{
						if(mLongClickTimer != null)
						{
							mLongClickTimer.cancel();
							mLongClickTimer = null;
						}
					}
				}break;
				
				default:{
					
				}
			}
			return false;
		}
		
	};
	
	/**
	 * Shows the raw coordinates at once, replaces the single marker, and then asks for the place
	 * name, which overwrites the text and sets the result.
	 */
	private void onLongClicked(GeoPoint geoPoint)
	{
		Log.i("location ","la = " + geoPoint.getLatitudeE6() 
				+ " lo = " + geoPoint.getLongitudeE6());
		// Micro-degrees are divided by 1E6 for display, so 39908672 is shown as 39.908672.
		mTvLocation.setText(String.valueOf((double)geoPoint.getLatitudeE6()/1E6) 
				+ ' ' + String.valueOf((double)geoPoint.getLongitudeE6()/1E6));
		if(mMapFlagOverlay != null)
		{
			// The old overlay is removed before a new one is built, so one marker layer is left on
			// the map.
			mMapView.getOverlays().remove(mMapFlagOverlay);
		}
		// The old overlay holds this same list, so the list is cleared only after that overlay has
		// been taken off the map.
		mitems.clear();
		mMapController.animateTo(geoPoint);
		GongLuoPosition pos = new GongLuoPosition();
		pos.setLa((double)geoPoint.getLatitudeE6()/1E6);
		pos.setLo((double)geoPoint.getLongitudeE6()/1E6);
		mitems.add(pos);
		mMapFlagOverlay = new MapFlagOverlay(mTheApplication, mMapView,
				mDrawableTip, mitems);
		mMapView.getOverlays().add(mMapFlagOverlay);
		
		new LocationToCity(this, geoPoint, false, new LocationToCity.FinishListener() {
			@Override
			public void onFinished(GongLuoPosition pos) {
				// On a null result the coordinate text stays and mGongLuoPosition keeps its
				// earlier value.
				if(pos != null)
				{
					mTvLocation.setText(pos.getNameString());
					mLocation = pos.getNameInSimpleString();
					mGongLuoPosition = pos;
					Log.i("location ","pos.getlocation= " 
							+ pos.getNameString());
				}
			}	
		});
	}

}
