/*
 * Measures elapsed answering time from a single static start mark shared by the whole app.
 */
package com.zalrino.lisspeaking.util;

import android.os.SystemClock;

/**
 * 答题计时：setStartTime starts the answer clock, getMinutes gives the minutes (with fraction)
 * since then without restarting it. The clock starts when the class is first used.
 */
public class DateDiff {
	/**
	 * elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so the minutes
	 * stay correct if the device time is changed.
	 */
	private static long startTime = SystemClock.elapsedRealtime();

	/**
	 * 开始计时
	 */
	public static void setStartTime() {
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 获取从开始计时到现在的分钟数，例如 90 秒为 1.5
	 */
	public static float getMinutes() {
		return (SystemClock.elapsedRealtime() - startTime) / 60000f;
	}

}
