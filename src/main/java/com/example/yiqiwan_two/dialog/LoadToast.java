/*
 * Shows a content view as a floating overlay in the activity's window through its WindowManager,
 * and keeps that overlay in step with the activity's lifecycle. show() adds the view and cancel()
 * removes it, and both update mShowing. onPause() only detaches the view and leaves the flag set,
 * so that onResume() can put the view back. Every window call is wrapped so that a failure is
 * printed rather than thrown.
 */
package com.example.yiqiwan_two.dialog;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

public class LoadToast {
	private boolean mShowing;
	private View mContentView;

    private WindowManager mWindowManager;

	public LoadToast(Activity act) {
        mWindowManager = act.getWindowManager();
		mShowing = false;
	}

	public void onResume() {
		// mShowing is still true after onPause, so this branch restores only a view that show()
		// had made visible.
		if (mShowing && mContentView != null) {
			try {
                // onPause has already removed the view; removing it again would throw.
                if (mContentView.getParent() != null) mWindowManager.removeView(mContentView);
                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
                // The view never takes focus or touches, so input goes to the activity beneath,
                // and the screen stays on while it is attached.
                mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                mParams.format = PixelFormat.TRANSLUCENT;
                mWindowManager.addView(mContentView, mParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onPause() {
		if (mContentView != null) {
			try {
                // mShowing is deliberately left untouched here, unlike in cancel().
                mWindowManager.removeView(mContentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void show() {
		if (mContentView != null && !mShowing) {
			try {
                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
                mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                mParams.format = PixelFormat.TRANSLUCENT;
                mWindowManager.addView(mContentView, mParams);

				// This is set only after addView succeeds, so a failed add leaves the flag false
				// and a later show() may retry.
				mShowing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void cancel() {
		if (mContentView != null) {
			try {
                mWindowManager.removeView(mContentView);
				// This is cleared only if removeView succeeds, so a failed removal keeps the
				// overlay counted as showing.
				mShowing = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
