/*
 * Plain ViewPager subclass that adds no behaviour; its one constructor lets it be inflated from a
 * layout.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of ModuleActivity, one page per part of a unit (pages come from MoudleAdapter).
 */
public class ModulePager extends ViewPager {

	public ModulePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
