/*
 * Static settings shared by every screen, set by MainPageActivity.onCreate and read afterwards;
 * until then the fields hold Java's defaults, 0 and null.
 */
package com.dorlevia;

/**
 * Settings of the whole app. MainPageActivity fills them at start.
 */
public class AppConfig {
	public static int screen_width;
	public static float density;
	// ends in '/'; null when there is no external storage
	public static String cache_dir;
	// key of the image cache's xor
	public static byte[] encode_key = "com.dorlevia.DorleVia".getBytes();
	public static AppSettings settings;
	public static int version_code;
	public static String[] channels_name;
	
	// the version info and the apk beside it
	public static String update_url = "http://www.drawhub.example/mobile/";
	/**
	 * Built once, when the class loads, from update_url's initial value, so reassigning update_url
	 * later leaves this URL unchanged.
	 */
	public static String ver_info_url = update_url + "version.json";
	
	// analytics event ids
	public static String eid_view_work = "view_work";
	public static String eid_view_channel = "view_channel";
	public static String eid_view_work_image = "view_work_image";
}
