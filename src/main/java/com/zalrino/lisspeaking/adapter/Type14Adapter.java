/*
 * Reuses the type 7/8/9/16 grid unchanged: the constructor only hands the options to the parent,
 * which does all binding and highlighting.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;

import com.zalrino.lisspeaking.data.Selection;

import java.util.List;

/**
 * Grid adapter for the text options of type 14; the options show and highlight as in Type7Or8Or9Or16Adapter.
 */
public class Type14Adapter extends Type7Or8Or9Or16Adapter {

	public Type14Adapter(Context context, List<Selection> selections) {
		super(context, selections);
	}
}
