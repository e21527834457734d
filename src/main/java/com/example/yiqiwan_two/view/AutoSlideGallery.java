/*
 * A Gallery that moves one item to the right every mDelay ms (3000 by default) while auto-slide is
 * enabled, and moves exactly one item per fling. startAutoSlide builds a Timer whose task only
 * posts a message; a Handler then does the scroll on the thread that created it. A touch-down
 * cancels and discards the timer, task and handler, so startAutoSlide must be called again to
 * resume. Each fling is first reported to the optional fling listener.
 */
package com.example.yiqiwan_two.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class AutoSlideGallery extends Gallery {
	private static final boolean DEFAULT_AUTO_SLIDE = true;
	private static final long DEFAULT_DELAY = 3000;
	
	private Handler mHandler;
	private long mDelay;
	private boolean mIsAutoSlide;
	private Timer mTimer;	
	private static final int MSG_AUTO_SLIDE = 1;
	
	public AutoSlideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setAutoSlide(boolean isAutoSlide) {
		this.mIsAutoSlide = isAutoSlide;
	}
	
	public void setDelay(long delay) {
		this.mDelay = delay;
	}
	
	private void init() {
		mDelay = DEFAULT_DELAY;
		mIsAutoSlide = DEFAULT_AUTO_SLIDE;
	}
	
	private TimerTask mTimerTask;

	public void startAutoSlide() {
		if (mIsAutoSlide) {
			// The no-argument Handler binds to the calling thread's Looper, so startAutoSlide has
			// to run on the UI thread for the scroll to happen there.
			if (null == mHandler) mHandler = new AutoSlideHandler();
			if (null == mTimerTask) mTimerTask = new AutoSlideTimerTask();
			if (null == mTimer) mTimer = new Timer();
			// Scheduling a task that is already scheduled throws IllegalStateException. So two
			// startAutoSlide calls need a cancelAutoSlide between them, since that call is what
			// nulls the task and timer.
			mTimer.schedule(mTimerTask, mDelay, mDelay);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mIsAutoSlide) cancelAutoSlide();
			break;
		case MotionEvent.ACTION_UP:
			if (mIsAutoSlide) ;
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void cancelAutoSlide() {
		if (null != mHandler) mHandler = null;
		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null; 
		}
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {		
		if (mFlingUmengTongJI != null) {
			mFlingUmengTongJI.onFling();
		}
		// A positive velocityX, where the finger moves right, steps to the previous item. Any
		// other value, including 0, steps to the next one. Gallery's own fling is bypassed by
		// returning true.
		if (velocityX > 0) scrollToLeft(); else scrollToRight(); 
		return true;
	}
	
	class AutoSlideTimerTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread and only sends a message, leaving the scroll to the
			// handler. A touch may null mHandler meanwhile, so it is read once.
			Handler handler = mHandler;
			if (null != handler) handler.sendEmptyMessage(MSG_AUTO_SLIDE);
		} 
	}
	
	class AutoSlideHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTO_SLIDE:
				scrollToRight();	
				break;
			}
		}
	}
	
	private void scrollToRight() {
		// Each step nudges the scroll by 1 px and then sends a DPAD_RIGHT key to Gallery's
		// onKeyDown, which selects the neighbouring item.
		onScroll(null, null, 1, 0);
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}
	
	private void scrollToLeft() {
		onScroll(null, null, -1, 0);
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}
	
	
	private FlingUmengTongJI mFlingUmengTongJI;
	

	public void setOnFlingUmengTongJi(FlingUmengTongJI onFlingUmengTongJiListener) {
		mFlingUmengTongJI = onFlingUmengTongJiListener;
	}	
	public static interface FlingUmengTongJI
	{
		public void onFling();
	}
}
