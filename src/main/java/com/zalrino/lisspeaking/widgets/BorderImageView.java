/*
 * Draws the image normally and then, when a border colour is set, strokes a rectangle along its
 * edges. setBorder stores the colour and invalidates, so the next draw shows or hides the frame.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can draw a coloured border around itself, used to outline a chosen option.
 * A border colour of 0 draws no border.
 */
public class BorderImageView extends ImageView {

	/** 默认边框颜色（选中） */
	private static final int DEFAULT_COLOR = Color.parseColor("#2ECABF");
	/**
	 * 0 is also fully transparent black, so that exact colour cannot serve as a border.
	 */
	private int borderColor = 0;
	private Paint paint;

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 3 dp converted to pixels by the density, for example 9 px at density 3.
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/** 用默认颜色画边框 */
	public void setBorder() {
		setBorder(DEFAULT_COLOR);
	}

	/** 设置边框颜色，0为去掉边框 */
	public void setBorder(int color) {
		borderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after super.onDraw so the border sits on top of the image.
		if (borderColor != 0) {
			// The stroke is centred on the rectangle, so it is inset by half its width.
			float half = paint.getStrokeWidth() / 2;
			// One Paint serves every colour, so the current colour is applied on each draw.
			paint.setColor(borderColor);
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
		}
	}
}
