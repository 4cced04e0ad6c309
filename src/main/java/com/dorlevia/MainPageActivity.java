/*
 * Fills AppConfig and AppResource from the display, storage, package and resources, then sends
 * STARTUP with this activity as its body, and last starts the update check. All those statics are
 * set before STARTUP goes out, so whatever the notification sets off finds them. ExecuteDownload
 * saves the apk under the cache directory and hands it to UpdateManager to install.
 */
package com.dorlevia;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.dorlevia.command.StartupCommand;
import com.dorlevia.components.UpdateManager;
import com.dorlevia.mediator.MainPageMediator;

import java.io.File;

/**
 * The main page: five channels of works. It fills AppConfig and AppResource, starts the
 * PureMVC app with StartupCommand, and checks for a newer version.
 */
public class MainPageActivity extends Activity {
	
	private UpdateManager update_manager_;
	// the client holds its handler only weakly
	private FileAsyncHttpResponseHandler download_handler_;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppConfig.screen_width = dm.widthPixels;
		AppConfig.density = dm.density;
		File cache = getExternalCacheDir();
		// Appending '/' lets callers join file names directly, e.g. cache_dir + "list0.json".
		AppConfig.cache_dir = cache != null ? cache.getPath() + "/" : null;
		AppConfig.settings = new AppSettings(this);
		try {
			AppConfig.version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the package info cannot be read.
			AppConfig.version_code = 0;
		}
		AppConfig.channels_name = getResources().getStringArray(R.array.channels_name);
		int[] nav_items = {R.id.nav_item1, R.id.nav_item2, R.id.nav_item3, R.id.nav_item4, R.id.nav_item5};
		// Captions the five tabs in order; channels_name needs at least five entries, or the
		// indexing throws.
		for ( int i=0; i<nav_items.length; ++i ) {
			((TextView)findViewById(nav_items[i])).setText(AppConfig.channels_name[i]);
		}
		
		AppResource.avatarEmptyImage = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_empty);
		AppResource.thumbEmptyImage = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_empty);
		
		// The facade is created on first use here, which registers its proxies and commands before
		// STARTUP is handled.
		AppFacade.getInstance().sendNotification(StartupCommand.STARTUP, this);
		
		update_manager_ = new UpdateManager(this, AppConfig.ver_info_url, AppConfig.cache_dir);
		update_manager_.checkUpdateInfo();
	}
	
	/**
	 * Called by the update dialog: fetches the apk into the save path, then installs it.
	 */
	public void ExecuteDownload() {
		String apk_name = update_manager_.getVersionInfo().apk_name;
		// The apk is saved as cache_dir plus the name that the fetched version info gives.
		download_handler_ = new FileAsyncHttpResponseHandler(new File(AppConfig.cache_dir + apk_name)) {
			@Override
			public void onSuccess(File file) {
				update_manager_.installApk();
			}
		};
		new AsyncHttpClient().get(AppConfig.update_url + apk_name, download_handler_);
	}
	
	@Override
	protected void onDestroy() {
		// The facade outlives this activity, so the page's mediator must go with it.
		AppFacade.getInstance().removeMediator(MainPageMediator.NAME);
		super.onDestroy();
	}
}
