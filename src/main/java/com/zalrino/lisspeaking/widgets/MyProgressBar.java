/*
 * Progress bar drawn entirely by its own onDraw: what it shows comes from getProgress(), getMax()
 * and the pause flag. Every setter stores its value and calls invalidate(), so the next draw picks
 * it up. Progress 0 selects the button look, and any other value selects the filled bar.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Download bar that doubles as a button. At progress 0 it shows its button picture (setBitMap)
 * with its label; while loading it fills with the progress and shows "N%"; paused, it keeps the
 * filled part in a paler colour and shows its label (for example "继续"). The label starts as
 * the layout's android:text.
 */
public class MyProgressBar extends ProgressBar {

	private static final int TRACK_COLOR = Color.parseColor("#AAAAAA");
	private static final int PROGRESS_COLOR = Color.parseColor("#2ECABF");
	private static final int PAUSE_COLOR = Color.parseColor("#F5BB1C");

	private String text;
	private Drawable bitmap;
	private boolean pause = false;
	private Paint paint;
	private Paint textPaint;

	public MyProgressBar(Context context, AttributeSet attrs) {
		// A horizontal bar by default, with maximum 100.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// Reads the layout's android:text as the first label; without it text stays null and
		// nothing is written at progress 0 or while paused.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		text = a.getString(0);
		a.recycle();
		paint = new Paint();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 14sp is turned into pixels for this screen, so the default is density-scaled while
		// settextSize() takes raw pixels.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	/** 设置显示的文字 */
	public void Settext(String text) {
		this.text = text;
		invalidate();
	}

	/** 设置未下载时的按钮图片 */
	public void setBitMap(int resId) {
		bitmap = getResources().getDrawable(resId, null);
		invalidate();
	}

	/** 设置文字大小（像素） */
	public void settextSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}

	/** 设置暂停状态 */
	public void setpause(boolean pause) {
		this.pause = pause;
		invalidate();
	}

	/**
	 * super.onDraw is not called, so only what is drawn here appears and the platform's own bar
	 * drawing is replaced.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		String label = text;
		if (getProgress() == 0) {
			if (bitmap != null) {
				bitmap.setBounds(0, 0, width, height);
				bitmap.draw(canvas);
			} else {
				paint.setColor(PROGRESS_COLOR);
				canvas.drawRect(0, 0, width, height, paint);
			}
		} else {
			paint.setColor(TRACK_COLOR);
			canvas.drawRect(0, 0, width, height, paint);
			paint.setColor(pause ? PAUSE_COLOR : PROGRESS_COLOR);
			// Fill width is width * progress / max in float, e.g. a 200px bar at 40 of 100 fills
			// to 80px.
			canvas.drawRect(0, 0, (float) width * getProgress() / getMax(), height, paint);
			if (!pause) {
				label = getProgress() + "%";
			}
		}
		if (label != null) {
			// The baseline is placed so the text is centred vertically.
			float y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(label, width / 2f, y, textPaint);
		}
	}
}
