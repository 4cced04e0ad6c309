/*
 * Downloads one big image at a time over HTTP, decodes it, downsampling when a side exceeds 3000
 * pixels, and reports BIG_IMAGE_LOAD_COMPLETE or BIG_IMAGE_LOAD_ERROR with the RequestStruct as
 * body. A single client_ holds the latest request; requestImage cancels it before starting a new
 * one, and a canceled RequestStruct makes both handlers return without notifying. Decoded
 * downloads are also written, as the raw bytes, to ImageCache's SD card cache under rs.url.
 */
package com.dorlevia.proxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorlevia.components.ImageCache;

import org.apache.http.Header;
import org.puremvc.java.patterns.proxy.Proxy;

public class BigImageLoaderProxy extends Proxy {
	public static String NAME = "big_image_loader_proxy";
	
	public static String BIG_IMAGE_LOAD_COMPLETE = "big_image_load_complete";
	public static String BIG_IMAGE_LOAD_ERROR = "big_image_load_error";
	
	/**
	 * Stays set after the answer arrives, until cancelRequest clears it or the next requestImage
	 * replaces it.
	 */
	private CustomAsyncHttpClient client_;
	
	public BigImageLoaderProxy() {
		super(NAME);
	}
	
	public static class RequestStruct {
		public String url;
		public Bitmap resultImage;
		public int works_id;
		public boolean canceled;
		public BigImageLoaderProxy proxy;
		
		public RequestStruct() {
			canceled = false;
		}
	}
	
	class CustomAsyncHttpClient extends AsyncHttpClient {
		public CustomTextHttpResponseHandler handler;
		
		public CustomAsyncHttpClient(CustomTextHttpResponseHandler handler) {
			this.handler = handler; 
		}
		
		public void cancelRequest() {
			handler.rs.canceled = true;
			cancelRequests(null, false);
		}
	}
	
	public void requestImage(final RequestStruct rs) {
		rs.proxy = this;
		// Any earlier request, for whichever work, is canceled, so only the newest can notify.
		cancelRequest();
		
		String req_url = "http://www.drawhub.example" + rs.url;
		CustomTextHttpResponseHandler handler = new CustomTextHttpResponseHandler(rs) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				
				if (rs.canceled) {
					return;
				}
				if (responseBody.length > 0) {
					try {
						// images of 8 MB or more are not decoded
						if (responseBody.length < 8388608) {
							
							final BitmapFactory.Options options = new BitmapFactory.Options();
							// This first pass reads only the dimensions into outWidth and
							// outHeight and allocates no pixels.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length, options);
							// Example: 7000x4000 gives ratio_x 2.33 → 3 and ratio_y 1.33 → 2, so the
							// sample size is 3. A side of exactly 6000 gives 2.0 + 1 = 3.
							if (options.outWidth > 3000 || options.outHeight > 3000) {
								float ratio_x = options.outWidth / 3000.0F;
								float ratio_y = options.outHeight / 3000.0F;
								int sample_x = (int)ratio_x + 1;
								int sample_y = (int)ratio_y + 1;
								int sample_size = sample_x > sample_y ? sample_x: sample_y; 
								Log.e("com.dorlevia.DorleVia", "sample size readjust:id="+rs.works_id+", sample"+sample_size);
								options.inSampleSize = sample_size;
							}
							// Images within 3000 pixels on both sides keep the default sample size
							// and decode at full size.
							options.inJustDecodeBounds = false;
							rs.resultImage = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length, options);
						}
						// A body of 8388608 bytes or more skips decoding, so resultImage stays
						// null and is reported here as an error.
						if (rs.resultImage == null) {
							Log.e("com.dorlevia.DorleVia", "data invalid:id="+rs.works_id);
							sendNotification(BIG_IMAGE_LOAD_ERROR, rs);
							return;
						}
					} catch (Exception e) {
						Log.e("com.dorlevia.DorleVia", "data error:id="+rs.works_id);
						sendNotification(BIG_IMAGE_LOAD_ERROR, rs);
						return;
					}
			
					// The full download is cached, not the downsampled bitmap.
					ImageCache.getInstance().setSDCardCacheBitmap(rs.url, responseBody);
			
					sendNotification(BIG_IMAGE_LOAD_COMPLETE, rs);
					Log.i("com.dorlevia.DorleVia", "image load complete:id="+rs.works_id);
				} else {
					Log.e("com.dorlevia.DorleVia", "data size zero:id="+rs.works_id);
					sendNotification(BIG_IMAGE_LOAD_ERROR, rs);
					return;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (rs.canceled) {
					return;
				}
				
				Log.e("com.dorlevia.DorleVia", "network error:id="+rs.works_id);
				sendNotification(BIG_IMAGE_LOAD_ERROR, rs);
				return;
			}
		};
		
		// Replacing client_ here is what lets the next cancelRequest reach this request.
		client_ = new CustomAsyncHttpClient(handler);
		client_.setTimeout(20000);
		
		client_.get(req_url, handler);
	}
	
	/**
	 * Marks the current RequestStruct canceled, stops its client and clears the field, so a second
	 * call does nothing.
	 */
	public void cancelRequest() {
		if (client_ != null) {
			client_.cancelRequest();
			client_ = null;
			Log.i("com.dorlevia.DorleVia", "cancel big image load");
		}
	}
	
	class CustomTextHttpResponseHandler extends TextHttpResponseHandler {
		public RequestStruct rs;
		public CustomTextHttpResponseHandler(RequestStruct rs) {
			this.rs = rs;
		}
	}
}
