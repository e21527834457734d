/*
 * A ListView whose interception decision depends only on its public child field. When child is
 * true it takes every gesture from its rows; when false the rows keep them. Each intercepted event
 * is also fed to a GestureDetector that logs taps, presses and vertical flings, but the detector's
 * result never changes what is returned. initGestureListener must run before the first touch,
 * because mGestureDetector is otherwise null.
 */
package com.example.yiqiwan_two.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class ParentListView extends ListView implements GestureDetector.OnGestureListener {

	public ParentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ParentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParentListView(Context context) {
		super(context);
	}

	public boolean child = false;

	private GestureDetector mGestureDetector;

	public void initGestureListener(Context c) {
		// The parameter c is not used, and the detector reports back to this view.
		mGestureDetector = new GestureDetector(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.i("parentlist", "onInterceptTouchEvent");
		boolean res = mGestureDetector.onTouchEvent(ev);
		Log.i("parentlist", "true and false " + res);
		return child;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.i("parentlist", "onTouchEvent ev.getX= " + ev.getX()
				+ " ev.getY= " + ev.getY());
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.i("parentlist", "onDown");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i("parentlist", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i("parentlist", "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i("parentlist", "onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean res = true;
		// A positive difference means the finger moved up. For example, going from y=400 to y=250
		// gives 150, which is over 120 and returns true. Going from 400 to 350 gives 50 and
		// returns false.
		if (e1.getY() - e2.getY() > 120) {
			Log.i("parentlist", "手势向上滑动");
			Log.i("parentlist", "onScroll手势向上滑动  e1.getY() - e2.getY() = "
					+ (e1.getY() - e2.getY()));
		} else if (e1.getY() - e2.getY() < -120) {
			Log.i("parentlist", "手势向下滑动");
			Log.i("parentlist", "onScroll手势向下滑动  e1.getY() - e2.getY() = "
					+ (e1.getY() - e2.getY()));
		} else {
			res = false;
		}
		return res;
	}

}
