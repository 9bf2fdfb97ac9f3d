/*
 * ImageButton that draws its own background and image first, then a ring on top whose sweep comes
 * from setMax and setProgress; each setter redraws.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Record button that draws its progress as a ring over its background: the arc covers
 * progress/max of the circle, so a countdown shrinks it toward nothing.
 */
public class ProgressButton extends ImageButton {

	private int max = 100;
	private int progress = 0;
	private Paint paint;
	private RectF oval = new RectF();

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		// 4dp turned into pixels, e.g. 8px at density 2.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.parseColor("#2ECABF"));
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero or negative max or progress draws no ring, which also keeps a zero max out of the
		// division.
		if (max > 0 && progress > 0) {
			float half = paint.getStrokeWidth() / 2;
			// The oval is inset by half the stroke so the ring is not clipped at the view's edge;
			// a 100px button with an 8px stroke gets 4 to 96.
			oval.set(half, half, getWidth() - half, getHeight() - half);
			// Starts at 12 o'clock and runs clockwise.
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}
}
