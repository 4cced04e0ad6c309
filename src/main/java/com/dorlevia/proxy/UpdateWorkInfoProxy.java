/*
 * Reports one view of a work to the server with a POST and ignores the answer; no notification is
 * sent and no client is kept, so callers never learn whether it worked.
 */
package com.dorlevia.proxy;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.puremvc.java.patterns.proxy.Proxy;

//update some info of the work:such as view_count
public class UpdateWorkInfoProxy extends Proxy{
	public static String NAME = "work_info_proxy";	

	public UpdateWorkInfoProxy() {
		super(NAME);
	}
	
	public void updateWorkViewCount(int work_id){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();		
		
		// The id goes as a string form field of the POST body.
		params.add("work_id", String.valueOf(work_id));
		
		String req_url = "http://www.paintshare.example/index.php/mobile_works_cr/update_work_view_count";
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
						
			//the response is ignored
			@Override
			public void onSuccess(JSONArray works){
			}
			
			@Override
			public void onFailure(int statusCode,
					Header[] headers, byte[] responseBody,
					Throwable error) {
			    super.onFailure(statusCode, headers, responseBody,error);
			}
			
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);						
			}

		};
		
		// The handler's failure overrides only pass to the superclass, so an error is dropped.
		client.post(req_url, params, handler);
	}
}
