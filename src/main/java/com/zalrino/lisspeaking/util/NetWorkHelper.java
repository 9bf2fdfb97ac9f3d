/*
 * Reports whether the device has an active network that is connected. No active network counts as
 * offline.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetWorkHelper {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isConnected is true only when the network can pass data, not merely when it is
		// available.
		return info != null && info.isConnected();
	}

}
