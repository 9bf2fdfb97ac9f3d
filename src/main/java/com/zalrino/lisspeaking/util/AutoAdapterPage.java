/*
 * Scales views, margins and text sizes to the current screen, using pixel sizes read once when an
 * instance is built. SetViewAdapter and SetSquareViewAdpater turn fractions into pixel layout
 * params through getParams, which supplies default params when a view has none. SetTextSize
 * converts a design size through getextSize.
 */
package com.zalrino.lisspeaking.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 屏幕适配：sizes views and texts in proportion to the screen. Sizes are fractions of the screen
 * height (or of the width where noted); text sizes are pixel sizes on a 1080 pixel wide design
 * screen. A fraction of 0 leaves that size as it is.
 */
public class AutoAdapterPage {
	// 设计稿屏幕宽度（像素）
	private static final float STANDARD_WIDTH = 1080f;
	private int screenWidth;
	private int screenHeight;

	public AutoAdapterPage() {
		// Uses the system display metrics captured at construction, so an instance made before a
		// rotation keeps the earlier width and height.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * 设置控件大小
	 * @param v 控件
	 * @param height 高度占屏幕的比例
	 * @param width 宽度占屏幕宽度的比例
	 * @param byWidth true：高度也按屏幕宽度计算
	 */
	public void SetViewAdapter(View v, float height, float width, boolean byWidth) {
		ViewGroup.LayoutParams lp = getParams(v);
		if (height != 0) {
			// Example: height 0.1 on a 1920 pixel high screen gives 192, or 108 with byWidth on a
			// 1080 wide screen. The int cast truncates toward zero.
			lp.height = (int) (height * (byWidth ? screenWidth : screenHeight));
		}
		if (width != 0) {
			lp.width = (int) (width * screenWidth);
		}
		v.setLayoutParams(lp);
	}

	/**
	 * 设置控件大小和外边距，外边距左右按屏幕宽度、上下按屏幕高度（byWidth 时也按宽度）计算
	 */
	public void SetViewAdapter(View v, float height, float width, boolean byWidth, float left,
			float top, float right, float bottom) {
		SetViewAdapter(v, height, width, byWidth);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			// Horizontal margins always scale by width, and only the vertical ones follow byWidth.
			// Params that are not margin params, such as the defaults from getParams, get no
			// margins at all.
			int base = byWidth ? screenWidth : screenHeight;
			((ViewGroup.MarginLayoutParams) lp).setMargins((int) (left * screenWidth),
					(int) (top * base), (int) (right * screenWidth), (int) (bottom * base));
			v.setLayoutParams(lp);
		}
	}

	/**
	 * 设置正方形控件的边长
	 * @param ratio 边长占屏幕的比例
	 * @param byWidth true：按屏幕宽度，false：按屏幕高度
	 */
	public void SetSquareViewAdpater(View v, float ratio, boolean byWidth) {
		ViewGroup.LayoutParams lp = getParams(v);
		// Both sides use one base so the view stays square: 0.2 by width on a 1080 wide screen
		// gives 216 by 216.
		int side = (int) (ratio * (byWidth ? screenWidth : screenHeight));
		lp.width = side;
		lp.height = side;
		v.setLayoutParams(lp);
	}

	/**
	 * 按屏幕宽度设置文字大小
	 * @param size 设计稿上的文字大小（像素）
	 */
	public void SetTextSize(TextView tv, int size) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getextSize(size));
	}

	/**
	 * 把设计稿上的文字大小换算成本屏幕的像素大小
	 */
	public int getextSize(int size) {
		// The multiplication comes before the division: size 48 on a 720 wide screen gives
		// 48*720/1080 = 32.
		return (int) (size * screenWidth / STANDARD_WIDTH);
	}

	// A view inflated without a parent has no layout params yet.
	private ViewGroup.LayoutParams getParams(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// The fallback fills the width and wraps the height, so a dimension passed as fraction 0
		// keeps these defaults.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

}
