/*
 * Logs onEvent's id and label at info level and ignores the context, so no event is reported
 * anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not served: it only logs the event.
 */
public class StatService {
	public static void onEvent(Context context, String event_id, String label) {
		Log.i("StatService", "event " + event_id + ": " + label);
	}
}
