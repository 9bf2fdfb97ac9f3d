/*
 * Makes a rounded-corner copy of a bitmap by painting a rounded-rectangle mask and then drawing
 * the source through it.
 */
package com.zalrino.lisspeaking.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片处理：圆角头像
 */
public class BitmapUtil {

	/**
	 * 生成圆角图片。The corner radius is the shorter side divided by ratio, so 2 gives a round
	 * picture.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float ratio) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		// Example: a 200x100 bitmap with ratio 4 gets a radius of 25.
		float radius = Math.min(w, h) / ratio;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask is already drawn, so the mask must be
		// drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
