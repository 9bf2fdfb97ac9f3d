/*
 * Renders a Drawable into a new Bitmap of its intrinsic size.
 */
package com.zalrino.lisspeaking.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换
 */
public class FormatTools {

	/**
	 * Drawable 转 Bitmap，大小为 Drawable 的固有大小
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable without an intrinsic size reports -1, which createBitmap rejects, so callers
		// need a drawable with a real size.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Opaque drawables get the smaller RGB_565 config. Anything translucent or transparent
		// needs ARGB_8888 to keep alpha.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		// draw paints only inside the bounds, so without this call nothing would appear.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

}
