/*
 * Wraps the private preferences file named settings; each setter uses commit, which writes
 * synchronously, so the value is stored when it returns.
 */
package com.dorlevia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AppConfig.settings: values kept in SharedPreferences.
 */
public class AppSettings {
	private SharedPreferences prefs_;
	
	public AppSettings(Context context) {
		prefs_ = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
	
	public int getSplashTime() {
		// 0 until setSplashTime has stored a value.
		return prefs_.getInt("splash_time", 0);
	}
	
	public void setSplashTime(int time) {
		prefs_.edit().putInt("splash_time", time).commit();
	}
	
	public void setUpdateDate() {
		// Stores the current wall-clock time, in milliseconds, under update_date.
		prefs_.edit().putLong("update_date", System.currentTimeMillis()).commit();
	}
}
