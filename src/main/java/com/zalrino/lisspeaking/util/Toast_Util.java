/*
 * Wraps Toast.makeText with the short duration, for either a text or a string resource id.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间提示（Toast）工具类
 */
public class Toast_Util {

	/**
	 * 显示文字提示
	 */
	public static void ToastString(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示字符串资源的提示
	 */
	public static void ToastString(Context context, int resId) {
		// The int overload treats its argument as a string resource id, so a plain number must be
		// converted to text first.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

}
