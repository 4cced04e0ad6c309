/*
 * Downloads avatar images over HTTP, keeping at most one request per works_id, and reports each
 * result as AVATAR_LOAD_COMPLETE or AVATAR_LOAD_ERROR with the RequestStruct as body. client_
 * holds every pending request: requestImage cancels an earlier one for the same works_id before
 * adding its own, and success or failure removes the entry, so isAvatarLoading is true only while
 * an answer is awaited. Bytes that decode to a bitmap are also stored in ImageCache's SD card
 * cache under the request's url. cancelRequest and cancelAll set canceled on the RequestStruct,
 * and the handlers then drop any late answer without notifying.
 */
package com.dorlevia.proxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorlevia.components.ImageCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.puremvc.java.patterns.proxy.Proxy;

public class AvatarLoaderProxy extends Proxy {
	public static String NAME = "avatar_loader_proxy";
	
	public static String AVATAR_LOAD_COMPLETE = "avatar_load_complete";
	public static String AVATAR_LOAD_ERROR = "avatar_load_error";
	
	/**
	 * Keyed by works_id, not url, so two requests for the same work replace each other even when
	 * their urls differ.
	 */
	private HashMap<Integer, CustomAsyncHttpClient> client_;
	
	public AvatarLoaderProxy() {
		super(NAME);
		client_ = new HashMap<Integer, CustomAsyncHttpClient>();
	}
	
	/**
	 * item_position and page_index are only carried back to listeners with the notification.
	 * canceled is set when the request is cancelled.
	 */
	public static class RequestStruct {
		public String url;
		public Bitmap resultImage;
		public int works_id;
		public int item_position;
		public int page_index;
		public boolean canceled;
		public AvatarLoaderProxy proxy;
		
		public RequestStruct() {
			canceled = false;
		}
	}
	
	/**
	 * Holds its handler so that cancelling can reach the RequestStruct and set canceled before
	 * requests are stopped.
	 */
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
		// Lets listeners reach this proxy from the notification body.
		rs.proxy = this;
		// The older request for this works_id is marked canceled, so only the newest one can
		// notify.
		cancelRequest(rs.works_id);
		
		// rs.url is a path appended to a fixed host; the same path is the cache key further down.
		String req_url = "http://www.drawhub.example" + rs.url;
		CustomTextHttpResponseHandler handler = new CustomTextHttpResponseHandler(rs) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				
				// Once cancelled, a late success is dropped without any notification.
				if (rs.canceled) {
					return;
				}
				// The answer has come, whatever it holds: isAvatarLoading is false again.
				client_.remove(rs.works_id);
				// Three outcomes send AVATAR_LOAD_ERROR: an empty body, a decode that returns
				// null, or a decode that throws.
				if (responseBody.length > 0) {
					try {
						rs.resultImage = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
						if (rs.resultImage == null) {
							Log.e("com.dorlevia.DorleVia", "data invalid:id="+rs.works_id+",pos="+rs.item_position);
							sendNotification(AVATAR_LOAD_ERROR, rs);
							return;
						}
					} catch (Exception e) {
						Log.e("com.dorlevia.DorleVia", "data error:id="+rs.works_id+",pos="+rs.item_position);
						sendNotification(AVATAR_LOAD_ERROR, rs);
						return;
					}
			
					// Only bytes that decoded into a bitmap reach the cache, and the raw bytes are
					// stored rather than the bitmap.
					ImageCache.getInstance().setSDCardCacheBitmap(rs.url, responseBody);
					
					sendNotification(AVATAR_LOAD_COMPLETE, rs);
					Log.i("com.dorlevia.DorleVia", "finish loaded:id="+rs.works_id+",pos="+rs.item_position);
				} else {
					Log.e("com.dorlevia.DorleVia", "data size zero:id="+rs.works_id+",pos="+rs.item_position);
					sendNotification(AVATAR_LOAD_ERROR, rs);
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
				client_.remove(rs.works_id);
				
				Log.e("com.dorlevia.DorleVia", "network error:id="+rs.works_id+",pos="+rs.item_position);
				sendNotification(AVATAR_LOAD_ERROR, rs);
				return;
			}
		};
		
		CustomAsyncHttpClient client = new CustomAsyncHttpClient(handler);
		client.setTimeout(20000);
		// Registered before get starts, so isAvatarLoading is already true once requestImage
		// returns.
		client_.put(rs.works_id, client);
		
		client.get(req_url, handler);
	}
	
	public boolean isAvatarLoading(int works_id) {
		return client_.containsKey(works_id);
	}
	
	/**
	 * Does nothing for an id with no pending request; it shuts down that client's connection
	 * manager instead of calling cancelRequests.
	 */
	public void cancelRequest(int works_id) {
		if (client_.containsKey(works_id)) {
			CustomAsyncHttpClient client = client_.get(works_id);
			client.handler.rs.canceled = true;
			client.getHttpClient().getConnectionManager().shutdown();
			client_.remove(works_id);
			
			Log.e("com.dorlevia.DorleVia", "cancel thumb loading:id="+works_id);
		}
	}
	
	/**
	 * Every pending RequestStruct is marked canceled before the map is cleared, so isAvatarLoading
	 * is false for every id afterwards.
	 */
	public void cancelAll() {
		Collection<CustomAsyncHttpClient> clients = client_.values();
		Iterator<CustomAsyncHttpClient> iter = clients.iterator();
		while (iter.hasNext()) {
			CustomAsyncHttpClient client = iter.next();
			client.cancelRequest();
		}
		client_.clear();
		
		Log.e("com.dorlevia.DorleVia", "cancel all thumbs loading");
	}
	
	class CustomTextHttpResponseHandler extends TextHttpResponseHandler {
		public RequestStruct rs;
		public CustomTextHttpResponseHandler(RequestStruct rs) {
			this.rs = rs;
		}
	}
}
