/*
 * Scales a bitmap by separate width and height factors with filtering on, e.g. 0.5 and 0.5 turn
 * 200 by 100 into 100 by 50.
 */
package com.dorlevia.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {
	
	/**
	 * A copy of the bitmap scaled by the two factors.
	 */
	public static Bitmap scaleImage(Bitmap bitmap, float scaleWidth, float scaleHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
