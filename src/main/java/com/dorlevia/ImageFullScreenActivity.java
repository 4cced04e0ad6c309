/*
 * Shows the bitmap that AppResource.bigImage holds at creation in a plain ImageView filling the
 * content; later changes to the field are not picked up.
 */
package com.dorlevia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the open work's big image, AppResource.bigImage, on the whole screen.
 */
public class ImageFullScreenActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageBitmap(AppResource.bigImage);
		setContentView(image);
	}
}
