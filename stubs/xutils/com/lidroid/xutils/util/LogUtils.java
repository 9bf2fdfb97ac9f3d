package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Replacement of xUtils' LogUtils, written from this app's calls (not the library's code).
 */
public class LogUtils {

	/**
	 * This stub uses a fixed tag, whereas xUtils LogUtils builds the tag from the calling class
	 * and method.
	 */
	private static final String TAG = "xUtils";

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
