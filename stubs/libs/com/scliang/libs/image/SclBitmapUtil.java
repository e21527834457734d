// Replacement for SclBitmapUtil of com.scliang.libs (a library not published anywhere): rebuilt
// from how this app calls it, not the original code.
package com.scliang.libs.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class SclBitmapUtil {

	/**
	 * 从中间截取最大的正方形
	 */
	public static Bitmap getMaxSquareBitmap(Bitmap bitmap) {
		if (bitmap == null) return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == h) return bitmap;
		int s = Math.min(w, h);
		return Bitmap.createBitmap(bitmap, (w - s) / 2, (h - s) / 2, s, s);
	}

	/**
	 * 顺时针旋转 degrees 度
	 */
	public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
		if (bitmap == null) return null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
