/*
 * Adds nothing to LinearLayout and offers only the constructor that layout inflation calls, with
 * the context and the XML attributes.
 */
package com.zalrino.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout used by the question layouts for strips whose rows are added in code.
 */
public class PercentLinearLayout extends LinearLayout {

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
