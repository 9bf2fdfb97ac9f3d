/*
 * Holds the screen diagonal in inches as static state. It is computed from pixel counts divided by
 * the physical dots per inch.
 */
package com.zalrino.lisspeaking.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸：Screen_size is the screen diagonal in inches, standardScreen_size the size the texts
 * are designed for. Until getResolution runs both are equal (ratio 1).
 */
public class ResolutionUtil {
	public static double standardScreen_size = 5.0;
	public static double Screen_size = standardScreen_size;

	/**
	 * 读取屏幕尺寸
	 */
	public static void getResolution(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		double w = dm.widthPixels / dm.xdpi;
		double h = dm.heightPixels / dm.ydpi;
		// Example: 1080x1920 at 480 dpi both ways gives 2.25 by 4 inches and a diagonal of about
		// 4.59.
		Screen_size = Math.sqrt(w * w + h * h);
	}

}
