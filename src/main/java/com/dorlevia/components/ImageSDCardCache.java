/*
 * Stores image bytes as files in AppConfig.cache_dir, named from their URL with slashes turned
 * into dashes and with the first 128 bytes XORed by a repeating key. SDCardCacheControl keeps one
 * CacheFileVO record per file plus a running byte total. It loads them from stat.xml, or scans the
 * directory when that file is absent, and orders them by hot count and then newest first. After
 * every add it deletes files from the end of that order while the total exceeds 1 GiB. flush
 * writes the records back to stat.xml. Every entry point does nothing when cache_dir is null.
 */
package com.dorlevia.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import com.dorlevia.AppConfig;
import com.dorlevia.utils.SDCardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ImageSDCardCache {
	
	private SDCardCacheControl cache_control;
	
	public ImageSDCardCache(){
		cache_control = new SDCardCacheControl();
		// Without a cache directory the record list stays empty and getBitmap and setBitmap become
		// no-ops.
		if(AppConfig.cache_dir != null){
			cache_control.init();
		}
	}
	
	/* write the sdcard cache's stat info into SDCard */
	public void flush(){
		if(AppConfig.cache_dir != null){
			cache_control.persist();
		}
	}
	
	/**
	 * cache file record
	 *
	 */
	class CacheFileVO{
		
		public long create_time;
		public long out_date;
		public long hot_count = 0;
		public long size = 0;
		public String filename;
	}
	
	/**
	 * comparator for sort: higher hot count first, then newer files first
	 *
	 */
	class CacheFileComparator implements Comparator<CacheFileVO>{

		@Override
		public int compare(CacheFileVO f1, CacheFileVO f2) {
			// Subtracting f1 from f2 sorts in descending order. For example, hot counts 3 and 1
			// give c = 1 - 3 = -2, so f1 comes first. Long.signum turns the long difference into
			// -1, 0 or 1, so it is never truncated when returned as an int.
			long c = f2.hot_count - f1.hot_count;
			if(c == 0){
				c = f2.create_time - f1.create_time;
			}
			
			return Long.signum(c);
		}
		
	}
	
	
	/**
	 * cache management class
	 *
	 */
	class  SDCardCacheControl{
		
		/**
		 * Sum of the recorded file sizes; manage compares it against the 1 GiB limit.
		 */
		private long total_cache_size;//all cache file size.
		private ArrayList<CacheFileVO> cache_files;
		
		private File stat_file;
		
		/**
		 * constructor
		 */
		public SDCardCacheControl(){
			cache_files = new ArrayList<CacheFileVO>();
		}
		
		/***
		 * xor the first 128 bytes with the key; the same call encodes and decodes
		 * @param data
		 */
		private void enc_dec(byte[] data){
			// XOR is its own inverse, so the same call encodes in addCacheFile and decodes in
			// getCacheFile. Arrays shorter than 128 bytes are left untouched, and the key repeats
			// every keylen bytes.
			if(data.length >= 128){
				int keylen = AppConfig.encode_key.length;
				for(int i=0; i < 128; i++){
					data[i] = (byte)(data[i] ^ AppConfig.encode_key[i % keylen]);
				}
			}
		}
		
		/**
		 * load the cache file info from the stat file, or scan the cache dir if there isn't one.
		 */
		public void init(){
			
			if(AppConfig.cache_dir != null){
				
				// cache_dir is concatenated directly, so it must already end with a path
				// separator.
				stat_file = new File(AppConfig.cache_dir+"stat.xml");
				if(!stat_file.exists()){
					createFromCacheDir();
				}else{
					createFromStatFile();
				}
				
				// Sorting here gives manage and persist the same hot-count-then-newest order that
				// later adds rely on.
				if(cache_files.size() > 0){
					Collections.sort(cache_files, new CacheFileComparator());
				}
			}
		}

		public void createFromCacheDir(){
			
			total_cache_size = 0;
			File f = new File(AppConfig.cache_dir);
			File sub_files[]= f.listFiles();
			   

	        for (int i = 0; i < sub_files.length; i++) {
	            if (!sub_files[i].isDirectory()) {
	            	
	            	String filename = sub_files[i].getName();
	            	
	            	// Only non-empty files whose trimmed, lower-cased name ends in .jpg count.
	            	// Files written by setBitmap are named from their URL, so only URLs ending in
	            	// .jpg are picked up by this scan.
	            	if(!filename.trim().toLowerCase().endsWith(".jpg") || sub_files[i].length() == 0){
	            		continue;
	            	}
	            	
	            	CacheFileVO vo = new CacheFileVO();
	            	
	            	vo.create_time = sub_files[i].lastModified();
	            	// Scanned files have no history, so each starts with a hot count of 1, is
	            	// dated by its last-modified time and gets an out_date of 0.
	            	vo.hot_count = 1;
	            	vo.size = sub_files[i].length();
	            	vo.filename = filename;
	            	
	            	cache_files.add(vo);
	            	total_cache_size += vo.size;
	            	
	            }
	        }
			
		}
		
		/**
		 * read the cache file information from the stat file
		 */
		public void createFromStatFile(){
			

			total_cache_size = 0;
			// Reads the format persist writes: a cache element holding file elements, with
			// create-time, out-date, hot-count and size attributes and the file name as text.
			try(FileInputStream in = new FileInputStream(stat_file)){
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				int etype = parser.getEventType();
				String name = null;
				while(etype != XmlPullParser.END_DOCUMENT){
					switch(etype){
						case XmlPullParser.START_TAG:
							name = parser.getName();
							if ("cache".equals(name)) {
								
							}else if ("file".equals(name)) {
								CacheFileVO vo = new CacheFileVO();
								vo.create_time = Long.valueOf(parser.getAttributeValue(null, "create-time"));
								vo.out_date = Long.valueOf(parser.getAttributeValue(null, "out-date"));
								vo.hot_count = Long.valueOf(parser.getAttributeValue(null, "hot-count"));
								vo.size = Long.valueOf(parser.getAttributeValue(null, "size"));
								// nextText consumes the text and the closing tag, so the following
								// next call moves past this file element.
								vo.filename = parser.nextText();
				            	
								cache_files.add(vo);
								total_cache_size += vo.size;
							}
			                
							break;
							
						case XmlPullParser.END_TAG:
							name = parser.getName();
							if ("file".equals(name)) {
							}
							
							break;
							
						default:;
					}
					
					parser.next();
					etype = parser.getEventType();
				}
				
				
				
			}catch(Exception e){
				Log.e("com.dorlevia.DorleVia", "cannot read cache stat file");
				// Any failure, such as a missing attribute making Long.valueOf throw, keeps the
				// records parsed before it, and the total counts only those.
				return;
			}
		}
		
		/***
		 * write the cache file infomation into the stat file
		 */
		public void persist(){
			
			try{	
				FileOutputStream out = new FileOutputStream(stat_file);
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "cache");
				// Records are written in the list's current order, so a reload followed by the
				// sort in init reproduces the same order.
				for(CacheFileVO vo : cache_files){
					serializer.startTag(null, "file");
					serializer.attribute(null, "create-time",	String.valueOf(vo.create_time));
					serializer.attribute(null, "out-date",		String.valueOf(vo.out_date));
					serializer.attribute(null, "hot-count",		String.valueOf(vo.hot_count));
					serializer.attribute(null, "size",			String.valueOf(vo.size));
					serializer.text(vo.filename);
					serializer.endTag(null, "file");
				}
				serializer.endTag(null, "cache");
				serializer.endDocument();
				out.flush();
				out.close();
			}catch(Exception e){
				Log.e("com.dorlevia.DorleVia", "cannot create cache stat file");
				return;
			}
		}
		
		/***
		 * maintain the cache files
		 * 
		 */
		public void manage(){
			// An empty list means there is nothing to evict and no sort to do.
			if(cache_files == null || cache_files.size() == 0) return;

			Collections.sort(cache_files, new CacheFileComparator());
			
			//sdcard cache files size is too big,remove low hot count file.
			while(cache_files.size() > 0 && total_cache_size > (1024*1024*1024)){ //MAX:1G
				// After sorting, the last entry has the lowest hot count and, among equal counts,
				// the oldest time, so it is deleted first.
				int index = cache_files.size() - 1;
				CacheFileVO vo = cache_files.get(index);
				total_cache_size -= vo.size;
				File file = new File(AppConfig.cache_dir + vo.filename);
				file.delete();
				cache_files.remove(index);
			}
		}
		
		/**
		 * add cache file to sdcard cache
		 * @param filename
		 * @param data
		 * @return
		 */
		public boolean addCacheFile(String filename, byte[] data){
			
			//write the data to filename
			try{
				// The caller's array is XORed in place before writing, so it must not be used as
				// plain image data afterwards.
				enc_dec(data);
				SDCardUtil.writeFile(filename, data);
			}catch(Exception e){
				Log.e("com.dorlevia.DorleVia", "write file error:" + filename);
				// A failed write returns false before any record is added, so the total stays
				// unchanged.
				return false;
			}
			
			//init the CacheFileVO.
			CacheFileVO vo = new CacheFileVO();
			File file = new File(filename);
			// Record values come from the file as written, after encoding, so create_time is the
			// write time.
			vo.create_time = file.lastModified();
			vo.hot_count = 1;
			vo.size = file.length();
			vo.filename = file.getName();
			total_cache_size += data.length;
			cache_files.add(vo);
			
			try{
				// Eviction errors are only logged; the new file still counts as added and the
				// method returns true.
				manage();
			}catch(Exception e){
				Log.e("com.dorlevia.DorleVia", "manage error");
			}
			
			return true;
			
		}
		
		/**
		 * get cache file from sdcard cache
		 * @param filename
		 * @return
		 */
		public byte[] getCacheFile(String filename){
			
			byte[] data = null;
			
			try{
				// Any exception while reading or decoding leaves data null, so callers see a
				// failed read the same way as a miss.
				data = SDCardUtil.readFile(filename);
				enc_dec(data);
			}catch(Exception e){
				data = null;
			}
			
			return data;
		}
		
	}
	
	/**
	 * convert filename from url.
	 * @param url
	 * @return
	 */
	private String getFileNameFromURL(String url){
		// For example, a/b/c.jpg becomes a-b-c.jpg; only slashes are replaced.
		url = url.replaceAll("/", "-");
		return url;
	}
	
	
	/**
	 * get bitmap from cache dir.
	 * @param url
	 */
	public Bitmap getBitmap(String url){
		Bitmap bitmap = null;
		
		if(url != null && AppConfig.cache_dir != null){
			
			String filename = getFileNameFromURL(url);
			// The stored file is read back and un-XORed before decoding, so BitmapFactory sees the
			// original bytes.
			byte[] data = cache_control.getCacheFile(AppConfig.cache_dir+filename);
			if(data != null && data.length > 0){
				try{
					// Null is returned when cache_dir or url is null, when the file is missing or
					// empty, or when decoding fails.
					bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
				}catch(Exception e){
					Log.e("com.dorlevia.DorleVia", "decode image file error:"+filename);
				}
			}
		}
		return bitmap;
	}

	/**
	 * set bitmap cache to sdcard cache
	 * @param url
	 * @param bytes
	 */
	public void setBitmap(String url,  byte[] bytes){
		
		if(AppConfig.cache_dir != null){
			// Adding a file may trigger eviction of other files through manage.
			cache_control.addCacheFile(AppConfig.cache_dir + getFileNameFromURL(url), bytes);
		}
	}

}
