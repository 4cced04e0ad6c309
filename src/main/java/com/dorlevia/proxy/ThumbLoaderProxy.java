/*
 * Downloads thumbnails by relative path, decodes them into a Bitmap, stores the raw bytes in the
 * SD-card cache and reports the outcome as a notification carrying the RequestStruct. client_
 * holds at most one in-flight client per works_id, and a new request for the same id first cancels
 * the older one. Both cancel paths set the struct's canceled flag, so a response that still
 * arrives sends no notification. A successful load removes its entry from client_.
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

public class ThumbLoaderProxy extends Proxy{
	public static String NAME = "thumb_loader_proxy";
	public static String THUMB_LOAD_COMPLETE = "thumb_load_complete";
	public static String THUMB_LOAD_ERROR = "thumb_load_error";
	
	/**
	 * Keyed by works_id; an entry is added when a request starts and removed on a successful load
	 * or on cancel.
	 */
	private HashMap<Integer,CustomAsyncHttpClient>client_ = new HashMap<Integer,CustomAsyncHttpClient>();
	
	/**
	 * One request's inputs plus, after a successful decode, its Bitmap; the same object is the
	 * body of both the complete and the error notification.
	 */
	public static class RequestStruct{
		public String url;//url
		public ThumbLoaderProxy proxy;//proxy
		public int works_id;//id of the work
		
		public int item_position;//position of the item		
		public int page_index;//index of ViewPager
		
		public Bitmap resultImage;//the result	
		
		/**
		 * Set by either cancel path; both callbacks check it first and then notify nothing.
		 */
		public boolean canceled = false;//whether is canceled
	}
	
	//http request via asynchronous way 	
	class CustomAsyncHttpClient extends AsyncHttpClient{
		public CustomTextHttpResponseHandler handler;
		public CustomAsyncHttpClient(CustomTextHttpResponseHandler handler){
			
			this.handler = handler;
		}
		
		/**
		 * The struct is marked canceled before aborting, so a response still being delivered is
		 * dropped.
		 */
		public void cancelRequest(){
			handler.rs.canceled = true; 			
			this.cancelRequests(null, false);
		}
		
	}
		
	
	/**
	 * Keeps the RequestStruct beside the handler so the callbacks and the cancel methods work on
	 * the same struct.
	 */
	class CustomTextHttpResponseHandler extends TextHttpResponseHandler{
		
		public RequestStruct rs;
		public CustomTextHttpResponseHandler(RequestStruct rs){
			super();			
			this.rs = rs;
		}
		
	}
	
	public ThumbLoaderProxy() {
		super(NAME);
	}
	
	public void requestImage(RequestStruct rs){
		// Set so that whoever receives the notification can get back to this proxy.
		rs.proxy = this;	
		//cancel the pre request
		cancelRequest(rs.works_id);
		
		// rs.url is a path appended to the fixed host; the same relative path is the cache key
		// when saving.
		final String req_url = "http://www.paintshare.example"+rs.url;
		//decode the image and notify the result
		CustomTextHttpResponseHandler handler = new CustomTextHttpResponseHandler(rs){

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {										
				super.onSuccess(statusCode, headers,responseBody);
				// Canceled requests end here and send no notification at all.
				if(rs.canceled == true){
					
				}else{
					if(responseBody.length > 0){
						try{
							// decodeByteArray returns null for data it cannot read, which the next
							// check turns into an error notification.
							this.rs.resultImage = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
							if(this.rs.resultImage == null){
								Log.e("com.dorlevia.DorleVia","data invalid:id="+rs.works_id+",pos="+rs.item_position);
								sendNotification(THUMB_LOAD_ERROR,this.rs);
								return;
							}
						}catch(Exception e){
							Log.e("com.dorlevia.DorleVia","data error:id="+rs.works_id+",pos="+rs.item_position);
							sendNotification(THUMB_LOAD_ERROR,this.rs);
							return;
						}
						
						//save the thumb
						ImageCache.getInstance().setSDCardCacheBitmap(rs.url, responseBody);
						
						client_.remove(rs.works_id);
						sendNotification(THUMB_LOAD_COMPLETE,rs);						
						
						Log.i("com.dorlevia.DorleVia","finish loaded:id="+rs.works_id+",pos="+rs.item_position);
					}else{
						Log.e("com.dorlevia.DorleVia","data size zero:id="+rs.works_id+",pos="+rs.item_position);
						sendNotification(THUMB_LOAD_ERROR,this.rs);						
					}
				}
			}
			@Override
			public void onFailure(int statusCode,
					Header[] headers, byte[] responseBody,
					Throwable error) {			    	  
			    super.onFailure(statusCode, headers, responseBody, error);	
			    // A canceled request ends here silently, as in onSuccess.
			    if(rs.canceled == true){
			    	return;
			    }
			    Log.e("com.dorlevia.DorleVia","network error:id="+rs.works_id+",pos="+rs.item_position);
			    sendNotification(THUMB_LOAD_ERROR,this.rs);						
		    }
						   		   
		};
		
		CustomAsyncHttpClient client = new CustomAsyncHttpClient(handler);
		
		// Timeout in milliseconds, so 20 seconds.
		client.setTimeout(20000);
		client_.put(rs.works_id, client);
	    				
		client.get(req_url, handler);	
	}
	
	public void cancelRequest(int works_id){
		//if exists the pre request
		if(client_.containsKey(works_id) == true){
			//cancel the pre request; its late result sends nothing
			client_.get(works_id).handler.rs.canceled = true;
			// Unlike cancelAll, this shuts down the client's connection manager instead of calling
			// cancelRequests.
			client_.get(works_id).getHttpClient().getConnectionManager().shutdown();
			
			//remove the request
			client_.remove(works_id);
			Log.e("com.dorlevia.DorleVia","cancel thumb loading:id="+works_id);
		}		
	}
	
	public void cancelAll(){
		Collection<CustomAsyncHttpClient> clients = client_.values();
		CustomAsyncHttpClient value = null;
		for (Iterator<CustomAsyncHttpClient> it = clients.iterator(); it.hasNext();){
			value = it.next();
			value.cancelRequest();			
		}
		// Cleared after the loop, since each client was only canceled, not removed, inside it.
		client_.clear();
		
		Log.e("com.dorlevia.DorleVia","cancel all thumbs loading");
	}

}
