/*
 * Fetches a JSON config list and, when it names a splash image that is newer than the recorded one
 * or no cached splash.png exists, downloads that image into the cache directory. requestConfig
 * scans the list for the first entry whose name ends with "splash" and calls requestSplash with
 * its path and time. requestSplash checks that the bytes decode as a bitmap, writes them, and
 * records the splash time in settings only after the write succeeds. Failures are left to the base
 * handlers and produce no notification.
 */
package com.dorlevia.proxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorlevia.AppConfig;
import com.dorlevia.utils.SDCardUtil;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.patterns.proxy.Proxy;

public class ConfigLoaderProxy extends Proxy {
	public static String NAME = "config_loader_proxy";
	
	private JsonHttpResponseHandler json_handler_;
	private TextHttpResponseHandler text_handler_;
	/**
	 * requestConfig and requestSplash each put a new client here, so the field holds whichever was
	 * started last.
	 */
	private AsyncHttpClient client_;
	
	public ConfigLoaderProxy() {
		super(NAME);
	}
	
	public void requestConfig() {
		String req_url = "http://www.drawhub.example/mobile_config_cr/get_config_info";
		json_handler_ = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				// With no matching entry these defaults stand and no splash is requested.
				boolean load_splash = false;
				String path = null;
				int time = 0;
				try {
					for (int i = 0; i < response.length(); ++i) {
						JSONObject entry = (JSONObject)response.get(i);
						String key = entry.getString("name");
						// The first entry whose name ends with "splash" stops the scan through
						// break, even when its size is 0 and nothing is loaded.
						if (key.endsWith("splash")) {
							JSONObject value = entry.getJSONObject("value");
							int size = value.getInt("size");
							time = value.getInt("time");
							path = value.getString("path");
							if (size > 0) {
								File file = new File(AppConfig.cache_dir+"splash.png");
								if (!file.exists()) {
									load_splash = true;
								} else if (time > AppConfig.settings.getSplashTime()) {
									load_splash = true;
								}
							}
							break;
						}
					}
					
					if (load_splash) {
						requestSplash(path, time);
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
			}
			
		};
		
		client_ = new AsyncHttpClient();
		client_.setTimeout(20000);
		client_.get(req_url, json_handler_);
	}
	
	public void requestSplash(String splash_path, int time) {
		String req_url = "http://www.drawhub.example" + splash_path;
		
		final int splash_time = time;
		
		text_handler_ = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				if (responseBody.length > 0) {
					try {
						// Decoding only checks that the bytes form an image; the bitmap is
						// recycled at once and the raw bytes are what get written.
						Bitmap image = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
						if (image == null) {
							return;
						}
						image.recycle();
					} catch (Exception e) {
						return;
					}
			
					// A null cache_dir or a failed write leaves the recorded time unchanged, so
					// the next config fetch tries the download again.
					if (AppConfig.cache_dir != null && SDCardUtil.writeFile(AppConfig.cache_dir+"splash.png", responseBody)) {
						AppConfig.settings.setSplashTime(splash_time);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		};
		
		client_ = new AsyncHttpClient();
		client_.setTimeout(20000);
		client_.get(req_url, text_handler_);
	}
	
}
