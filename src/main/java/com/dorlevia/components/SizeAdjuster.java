/*
 * Scales bitmaps to the sizes the screens use, working from AppConfig.screen_width and
 * AppConfig.density. Sizes given in dip are turned into pixels by dip2px. All scaling except the
 * avatar case goes through ImageUtil.scaleImage.
 */
package com.dorlevia.components;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dorlevia.AppConfig;
import com.dorlevia.utils.ImageUtil;

public class SizeAdjuster {

	public static Bitmap adjustListItemBitmap(Bitmap bitmap){
		
		// Width is the screen minus 20 dip and height is width divided by 1.38462. For example, a
		// 720 px screen at density 2 gives 680 x 491.1. The axes scale independently, so the
		// source aspect ratio is not kept.
		float restrict_width = AppConfig.screen_width - dip2px(20);
		float restrict_height = restrict_width / 1.38462f;
		
		float scaleWidth = restrict_width / bitmap.getWidth();
		float scaleHeight = restrict_height / bitmap.getHeight();
		
		return ImageUtil.scaleImage(bitmap, scaleWidth, scaleHeight);
	}
	
	public static Bitmap adjustScreenBitmap(Bitmap bitmap, boolean is_restrict, int left_margin){
		
		int swidth = AppConfig.screen_width - dip2px(left_margin);
		
		if(is_restrict == true || bitmap.getWidth() > swidth){
			
			float scaleWidth;
			float scaleHeight;
			
			float restrict_width = swidth;
			// Height is width divided by the aspect ratio, so both factors come out equal. For
			// example, a 1000x500 bitmap with swidth 680 scales by 0.68 on both axes and becomes
			// 680x340. With is_restrict true, narrower bitmaps are scaled up the same way.
			float restrict_height = restrict_width / ((float)bitmap.getWidth() / bitmap.getHeight());
			scaleWidth = restrict_width / bitmap.getWidth();
			scaleHeight  = restrict_height / bitmap.getHeight();
			bitmap = ImageUtil.scaleImage(bitmap, scaleWidth, scaleHeight);
		}
		
		return bitmap;
	}
	
	public static Bitmap adjustBitmapInMax(Bitmap src_bitmap){
		
		Bitmap bitmap = src_bitmap;
		
		if(bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000){
			
			// The smaller factor wins, so aspect is kept and both sides end up at most 3000. For
			// example, 6000x4000 gives xs 0.5 and ys 0.75, so the scale is 0.5 and the result is
			// 3000x2000.
			float xs = 3000.0f / bitmap.getWidth();
			float ys = 3000.0f / bitmap.getHeight();
			
			float scale = xs;
			if(ys < xs){
				scale = ys;
			}
			
			bitmap = ImageUtil.scaleImage(bitmap, scale, scale);
		}
		
		return bitmap;
	}
	
	/***
	 * adjust avatar bitmap
	 * @param src_bitmap
	 * @return
	 */
	public static Bitmap adjustAvatarBitmap(Bitmap src_bitmap){
		
		int width = src_bitmap.getWidth();
		int height = src_bitmap.getHeight(); 
		
		// Returns the same instance when the bitmap is already dip2px(30) square. Otherwise each
		// axis scales separately, so non-square sources are stretched.
		if(width == dip2px(30) && height == dip2px(30))
			return src_bitmap;
		
		int new_width = dip2px(30);
		int new_height = dip2px(30);
		
        float scaleWidth = ((float) new_width) / width;   
        float scaleHeight = ((float) new_height) / height;   
        Matrix matrix = new Matrix();     
        matrix.postScale(scaleWidth, scaleHeight);   
        Bitmap bitmap = Bitmap.createBitmap(src_bitmap, 0, 0, width, height,  matrix, true);   
        
		return bitmap;
	}
	
	
	/**
	 * px dip transform
	 */
	public static int dip2px(float dpValue){
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// density 1.33 and 30 dip give 39.9, plus 0.5 is 40.4, so the result is 40.
		return (int)(AppConfig.density * dpValue + 0.5f);
	}
	public static int px2dip(float pxValue){
		return (int)(pxValue/AppConfig.density + 0.5f);
	}
}
