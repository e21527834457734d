/*
 * An ImageView that spins its image around its centre as a progress indicator. Each constructor
 * sets the image to fit centred on a transparent background, and shows the bitmap decoded from the
 * asset reloadhui.png when that opens and decodes. start builds an endless, linear RotateAnimation
 * only when none is running, and stop clears it. The image and duration setters call stop, so a
 * change shows on the next start.
 */
package com.example.yiqiwan_two.bean;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SclProgressBar extends ImageView {
	protected ImageView mImageView = null;
	protected RotateAnimation mRotateAnimation = null;
	/**
	 * Milliseconds for one full turn, 800 by default. It is read only when start builds the
	 * animation.
	 */
	protected long mDuration = 800;

	public SclProgressBar(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}

	/**
	 * A failure to open the asset is printed and leaves the current image. A stream that fails to
	 * decode is still closed, and the image stays as it was.
	 */
	private void setInitImage(Context context){
		AssetManager am = context.getAssets();
		if (am != null) {
			InputStream is = null;
			try {
				is = am.open("reloadhui.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				Bitmap bl = BitmapFactory.decodeStream(is);
				if (bl != null) {
					setImageBitmap(bl);
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public SclProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}

	public SclProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setBackgroundColor(Color.TRANSPARENT);
		setInitImage(context);
	}

	public void setRotateResourcesId(int resId) {
		this.setImageResource(resId);
		stop();
	}

	public void setRotateDrawable(Drawable drawable) {
		this.setImageDrawable(drawable);
		stop();
	}

	public void setRotateBitmap(Bitmap bitmap) {
		this.setImageBitmap(bitmap);
		stop();
	}

	public void setDuration(long duration) {
		mDuration = duration;
		stop();
	}

	public void start() {
		// The null check makes repeated start calls no-ops while spinning. Pivots of 0.5 relative
		// to self turn the image about the view's centre, from 0 to 360 degrees, repeating without
		// end.
		if (null == mRotateAnimation) {
			mRotateAnimation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setDuration(mDuration);
			// Timing starts at the first frame drawn rather than at a fixed clock time.
			mRotateAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
			startAnimation(mRotateAnimation);
		}
	}

	public void stop() {
		if (null != mRotateAnimation) {
			clearAnimation();
			// Resetting the field lets the next start build a fresh animation that uses the
			// current duration.
			mRotateAnimation = null;
		}
	}
}
