package com.dorlevia.proxy;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorlevia.AppConfig;
import com.dorlevia.utils.SDCardUtil;
import com.dorlevia.vo.WorkVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.patterns.proxy.Proxy;

public class WorksListProxy extends Proxy{
	public static String NAME = "works_list_proxy";
	public static String GET_WORKS_LIST_COMPLETE = "get_works_list_complete";
	public static String GET_WORKS_LIST_ERROR = "get_works_list_error";
	
	private HashMap<Integer,AsyncHttpClient>client_ = new HashMap<Integer,AsyncHttpClient>();
	// the client holds its handler only weakly: kept here so that its answer is not lost
	private HashMap<Integer,CustomJsonHttpResponseHandler>handler_ = new HashMap<Integer,CustomJsonHttpResponseHandler>();

	
	public static class RequestStruct{		
		public int works_id;//0:get the new works, > 0:get the old works which id is works_id		
		
		public int type;//type of works
		
		public ArrayList<WorkVO> works;
		
		public boolean is_cache_list;//whether the list was loaded from the sdcard cache
	}
	
	
	//http request via asynchronous way 	
	class CustomJsonHttpResponseHandler extends JsonHttpResponseHandler{		

		public RequestStruct rs;
		public CustomJsonHttpResponseHandler(RequestStruct rs){
			super();			
			this.rs = rs;
		}
	}
	
	
	public WorksListProxy() {
		super(NAME);
	}
	
	/**
	 * With works_id 0 a cached list, if present, is sent first as GET_WORKS_LIST_COMPLETE with
	 * is_cache_list true, then the network list arrives as a second notification.
	 */
	public void requestWorksList(RequestStruct rs){
		//try to get the list of work from sdcard		
		getSDCardList(rs);
		//cancel the last time request		
		cancelRequest(rs.type);
		//start the new request		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		params.add("type", String.valueOf(rs.type));
		params.add("subtype", String.valueOf(0));		
		params.add("base_id", String.valueOf(rs.works_id));
		
		String req_url = "http://www.paintshare.example/index.php/mobile_works_cr/get_works";
		
		CustomJsonHttpResponseHandler handler = new CustomJsonHttpResponseHandler(rs){
						
			//get the list of works succeed
			@Override
			public void onSuccess(JSONArray works){
				//not from the cache
				this.rs.is_cache_list = false;
				//process the list of works
				processWorksList(this.rs,works);
			}
			
			// super parses the text and dispatches to onSuccess(JSONArray), so the cache file is
			// written before the list is processed.
			@Override
			public void onSuccess(int statusCode, Header[] headers,String response) {
				//cache the list into the sdcard
				if(this.rs.works_id == 0 && AppConfig.cache_dir != null && response != null){
					try{
						SDCardUtil.writeFile(AppConfig.cache_dir+"list"+this.rs.type+".json", response.getBytes());
						
					}catch(Exception e){
						Log.e("com.dorlevia.DorleVia","save list error");
					}
				}
				
				super.onSuccess(statusCode, headers, response);				
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, byte[] responseBody,
					Throwable error) {
			    super.onFailure(statusCode, headers, responseBody,error);
			    sendNotification(GET_WORKS_LIST_ERROR,this.rs);						
			}
			
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);	
				sendNotification(GET_WORKS_LIST_ERROR,this.rs);
			}

		};
		
		client.post(req_url, params, handler);
		
		// Keyed by type, so a new request of the same type cancels the previous one whatever its
		// works_id.
		client_.put(rs.type, client);
		handler_.put(rs.type, handler);
	}
	
	private void processWorksList(RequestStruct rs, JSONArray works){
		try{
			rs.works = new ArrayList<WorkVO>();
			for(int i = 0; i < works.length();i++){
				JSONObject w = (JSONObject)works.get(i);
				
				WorkVO work = new WorkVO();
				
				work.user_id = w.getInt("user_id");
				// getString returns the text "null" for a JSON null; it is stored as a Java null.
				if("null".equals(w.getString("avatar_path"))){
					work.avatar_path = null;
				}else{
					work.avatar_path = w.getString("avatar_path").replace("*", "1");
				}
				work.works_id = w.getInt("works_id");
				work.user_name = w.getString("user_name");
				work.top_type_id = w.getInt("top_type_id");
				work.bottom_type_id = w.getInt("bottom_type_id");
				work.name = w.getString("name");
				work.elapsed_secs = w.getInt("elapsed_secs");
				work.view_count = w.getInt("view_count");
				work.comment_count = w.getInt("comment_count");
				work.thumb_path= w.getString("thumb_path").replace("*", "1");
				work.file_path = w.getString("file_path");
				
				rs.works.add(work);
			}
			
			
			
			sendNotification(GET_WORKS_LIST_COMPLETE,rs);						
		}catch(JSONException e){
			sendNotification(GET_WORKS_LIST_ERROR,rs);						
		}catch(Exception e){
														
		}
	}
	
	public void getSDCardList(RequestStruct rs){
		
		// Older pages and a missing cache_dir have no cache file to read.
		if(rs.works_id != 0 || AppConfig.cache_dir == null)return;
		try{
			String filename = AppConfig.cache_dir+"list"+rs.type+".json";
			//try to get the cache list
			File f = new File(filename);
			if(f.isFile()){
				String json_str = new String(SDCardUtil.readFile(filename));			
				
				JSONArray json_arr = new JSONArray(json_str);
				
				rs.is_cache_list = true;
				processWorksList(rs,json_arr);	
			}
				
		}catch(Exception e){
			
		}			
	}
		
	public void cancelRequest(int type){
		//if exists the pre request
		if(client_.containsKey(type) == true){
			//cancel the pre request
			
			client_.get(type).getHttpClient().getConnectionManager().shutdown();
			
			//remove the request
			client_.remove(type);
		}		
	}	
	
}
