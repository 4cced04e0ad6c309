/*
 * Looks up bitmaps in two levels: first a memory map of soft references, then encoded files on the
 * SD card. Thumbnails and avatars found on the card are resized and copied into memory, so the
 * next lookup skips the file read and decode. Big images come only from the card, are capped by
 * adjustBitmapInMax and are never kept in memory here. Writes can target either level or both.
 * flush has to be called for the card cache's file records to reach stat.xml.
 */
package com.dorlevia.components;

import android.graphics.Bitmap;

public class ImageCache{
    
    private static ImageCache instance_;
    private static ImageMemCache mem_cache_;
    private static ImageSDCardCache sdcard_cache_;
    
    /***
     * singleton
     */
    public static ImageCache getInstance(){
        
        // Created lazily on first call. The public constructor also overwrites the static caches,
        // so building another instance directly drops every memory entry held so far.
        if(instance_==null){
            instance_ = new ImageCache();
        }
        
        return instance_;
    }
    
    public ImageCache(){
        //create cache
        mem_cache_ = new ImageMemCache();
        sdcard_cache_ = new ImageSDCardCache();
    }
    
    public void flush(){
        //write the sdcard cache's stat info into SDCard
        sdcard_cache_.flush();
    }
    
    
    /************************** get bitmap from cache **********************************/
    
    /***
     * get thumb view bitmap
     * @param url
     */
    public Bitmap getThumbBitmap(String url){
        /* get memory cache bitmap */
        Bitmap bitmap = mem_cache_.getBitmap(url);
        if(bitmap == null){
            /* no bitmap in memory cache, get bitmap from SDCard cache. */
            bitmap = sdcard_cache_.getBitmap(url);
            if(bitmap != null){
                /* adjust the bitmap size and set memcache */
                bitmap = SizeAdjuster.adjustListItemBitmap(bitmap);
                // Memory keeps the already-resized bitmap, so later hits return the list-item size
                // without scaling again.
                mem_cache_.setBitmap(url, bitmap);
            }
        }
        
        return bitmap;
    }
    
    /***
     * get avatar bitmap
     * @param url
     */
    public Bitmap getAvatarBitmap(String url){
        /* get memory cache bitmap */
        Bitmap bitmap = mem_cache_.getBitmap(url);
        if(bitmap == null){
            /* no bitmap in memory cache, get bitmap from SDCard cache. */
            bitmap = sdcard_cache_.getBitmap(url);
            if(bitmap != null){
                /* adjust the bitmap size and set memcache */
                bitmap = SizeAdjuster.adjustAvatarBitmap(bitmap);
                // Same promotion as for thumbnails, but with the avatar size, so one URL cached as
                // both kinds holds whichever size was stored last.
                mem_cache_.setBitmap(url, bitmap);
            }
        }
        
        return bitmap;
    }
    
    
    /***
     * get big image bitmap
     * @param url
     */
    public Bitmap getBigimageBitmap(String url){
        /* get bitmap from SDCard cache only. */
        Bitmap bitmap = sdcard_cache_.getBitmap(url);
        if(bitmap != null){
            // Because big images skip the memory cache, every call re-reads, decodes and possibly
            // scales the file again.
            bitmap = SizeAdjuster.adjustBitmapInMax(bitmap);
        }

        return bitmap;
    }
    
    
    /*****************************   SET IMAGE CACHE  ****************************/
    public void setMemCacheBitmap(String url, Bitmap bitmap){
        mem_cache_.setBitmap(url, bitmap);
    }
    
    public void setSDCardCacheBitmap(String url, byte[] bytes){
        sdcard_cache_.setBitmap(url, bytes);
    }
    
    /**
     * The bytes go to the card cache, which XORs their first 128 bytes in place, so the caller's
     * array no longer holds the original image data afterwards.
     */
    public void setBitmap(String url, Bitmap bitmap, byte[] bytes){
        mem_cache_.setBitmap(url, bitmap);
        sdcard_cache_.setBitmap(url, bytes);
    }
    
}
