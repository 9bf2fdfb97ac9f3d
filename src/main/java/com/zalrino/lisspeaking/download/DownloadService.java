/*
 * Lazily creates one DownloadManager on the first request and returns that same instance on every
 * later call.
 */
package com.zalrino.lisspeaking.download;

import android.content.Context;

/**
 * 下载服务：holds the app's one DownloadManager, so every screen sees the same running downloads.
 */
public class DownloadService {
	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context appContext) {
		if (DOWNLOAD_MANAGER == null) {
			// Built from the application context, so the shared manager does not keep whichever
			// screen asked first alive.
			DOWNLOAD_MANAGER = new DownloadManager(appContext.getApplicationContext());
		}
		return DOWNLOAD_MANAGER;
	}
}
