/*
 * Routes both play methods through one private play. That method resets, loads, prepares
 * synchronously and starts the shared player.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 音频播放工具：one shared MediaPlayer for the whole app. Each play prepares the new source at once
 * (so getDuration() can be read right after) and starts it; the completion listener stays set
 * across plays until stop() or the caller clears it.
 */
public class MediaPlayerUtil {
	private static final String TAG = "MediaPlayerUtil";
	public static MediaPlayer INSTANCE;

	public static MediaPlayer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MediaPlayer();
		}
		return INSTANCE;
	}

	/** 播放网络音频（也可以是本地路径） */
	public static void playFromIntenet(Context context, String url) {
		play(url);
	}

	/** 播放本地文件 */
	public static void playFromSdCard(Context context, String path) {
		play(path);
	}

	/** 停止播放，并去掉完成监听 */
	public static void stop() {
		if (INSTANCE != null) {
			// Clearing the listener means a later play by another caller will not invoke the old
			// callback.
			INSTANCE.setOnCompletionListener(null);
			INSTANCE.reset();
		}
	}

	private static void play(String source) {
		MediaPlayer player = getInstance();
		try {
			// reset returns the player to idle from any state, which setDataSource requires. Any
			// source that is playing is dropped.
			player.reset();
			player.setDataSource(source);
			// prepare blocks the calling thread until the source is ready, which for a network URL
			// includes connecting and buffering.
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "无法播放: " + source, e);
			// After a failure the player is back in idle, so the next play starts clean. The error
			// shows only in the log.
			player.reset();
		}
	}
}
