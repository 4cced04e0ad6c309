/*
 * Maps URLs to soft references so the garbage collector may reclaim bitmaps under memory pressure.
 * A lookup returns null both for unknown URLs and for entries whose bitmap was reclaimed.
 */
package com.dorlevia.components;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/***
 * Memory cache control class
 *
 */
public class ImageMemCache {
	
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	
	public ImageMemCache(){
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}
    
    /******************************get bitmap***********************************/
	
    public Bitmap getBitmap(String url){
        /* get the bitmap from cache  */
        SoftReference<Bitmap> ref = null;
        Bitmap bitmap = null;
        if (imageCache.containsKey(url)) {
            ref = imageCache.get(url);
            // ref.get() is null once the bitmap has been collected; such stale entries stay in the
            // map until the same URL is set again.
            bitmap = ref.get();
        }
        
        return bitmap;
    }
    
    /*****************************set bitmap***********************************/
    
    /* set bitmap to memcache */
    public void setBitmap(String url, Bitmap bitmap){
    	
    	
    	if(bitmap != null){
    		imageCache.put(url, new SoftReference<Bitmap>(bitmap));
    	}else{
    		// Passing null removes the URL rather than storing a reference to nothing.
    		imageCache.remove(url);
    	}
        
    }
    
}
