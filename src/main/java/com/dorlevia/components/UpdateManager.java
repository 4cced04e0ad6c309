/*
 * Fetches JSON version info asynchronously with AsyncHttpClient and fills the shared version_info.
 * A dialog is offered only when apk_name is a plain file name and the remote ver_code exceeds
 * AppConfig.version_code. The positive button asks the MainPageActivity to start the download, and
 * the negative one records the update date. installApk must run after a successful check, since it
 * reads apk_name from that same version_info and opens the file under savePath with the package
 * installer.
 */
package com.dorlevia.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorlevia.AppConfig;
import com.dorlevia.MainPageActivity;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateManager{
	
	
	private Context mContext;
    private String verInfoUrl;
    private String savePath;
	private Dialog noticeDialog;
	private AsyncHttpClient client;
	private TextHttpResponseHandler handler;
	private VersionInfo version_info;
	
	public static class VersionInfo{
		public int ver_code;
		public String ver_name;
		public String apk_name;
		public String update_info;
	}

    public UpdateManager(Context context, String ver_info_url, String save_path){
    	client = new AsyncHttpClient();
    	version_info = new VersionInfo();
    	
        mContext = context;
        verInfoUrl = ver_info_url;
        savePath = save_path;
    }
    
    public void checkUpdateInfo(){
    	
    	// A new handler is created on every call. The response arrives after checkUpdateInfo
    	// returns, so version_info stays empty until then.
    	handler = new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				
				try{
					//JSON(JavaScript Object Notation) is a lightweight data-interchange format. 
					String json_str = new String(responseBody);
					
					JSONTokener jsonParser = new JSONTokener(json_str);
					JSONObject json_obj = (JSONObject) jsonParser.nextValue();
					
					// A missing key throws JSONException, which ends the check silently; fields
					// read before it remain set in version_info.
					version_info.ver_code = json_obj.getInt("ver_code");
					version_info.ver_name = json_obj.getString("ver_name");
					version_info.apk_name = json_obj.getString("apk_name");
					version_info.update_info = json_obj.getString("update_info");

					// The name is later appended to savePath, so one that is not a plain file name
					// ends the check without offering an update.
					if(!isPlainFileName(version_info.apk_name)){
						return;
					}

					// Only a strictly greater remote code offers an update; equal codes do
					// nothing.
					if(AppConfig.version_code < version_info.ver_code){
						showNoticeDialog();
						return;
					}
				}catch(JSONException e){
					return;
				}
            }

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
			
		};

		client.get(verInfoUrl, null, handler);
    }
    
    public VersionInfo getVersionInfo(){
    	return version_info;
    }
    
    /**
     * the apk name must be a single file name inside the save path
     */
    private static boolean isPlainFileName(String name){
    	// For example, app.apk passes, while dir/app.apk fails because its getName is app.apk.
    	// Empty names, null, . and .. are also rejected.
    	return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
    			&& new File(name).getName().equals(name);
    }
    
    /**
     * show update dialog
     */
    private void showNoticeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(version_info.update_info);
        builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                // mContext must be a MainPageActivity, or the cast below throws when this button
                // is pressed.
                dialog.dismiss();
                //begin download
                ((MainPageActivity)mContext).ExecuteDownload();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
            	AppConfig.settings.setUpdateDate();				//不再更新，记录更新日期。
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }
    
    /**
     * Install downloaded apk file 
     */
	public void installApk(){
		// Before a successful check apk_name is null, so this returns without doing anything.
		if(!isPlainFileName(version_info.apk_name)){
			return;
		}
		// savePath is joined without a separator, so it must end with one.
		File apkfile = new File(savePath + version_info.apk_name); 
	    if (!apkfile.exists()){
	    	return;
	    }else{
	    	AppConfig.settings.setUpdateDate();		//下载完后记录更新日期。
	    }
	    
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type asks Android to open the installer for
		// this apk.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
