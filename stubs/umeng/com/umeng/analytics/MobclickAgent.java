/*
 * Events are only written to the log, unlike Umeng's agent, which records them for upload to its
 * analytics service.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in of the Umeng analytics service, written from this app's calls (not the library's code): each event is
 * only written to the log.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "event " + eventId + " label " + label);
	}
}
