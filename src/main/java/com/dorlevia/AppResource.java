/*
 * Tests tell a row's loaded image from these placeholders by reference, not by pixels.
 */
package com.dorlevia;

import android.graphics.Bitmap;

/**
 * Bitmaps shared by the screens.
 */
public class AppResource {
	// the big image of the open work, shown full screen
	public static Bitmap bigImage;
	public static Bitmap avatarEmptyImage;
	public static Bitmap thumbEmptyImage;
}
