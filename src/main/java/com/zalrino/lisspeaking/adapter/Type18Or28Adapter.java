/*
 * Gives types 18 and 28 the parent's option grid; the constructor forwards the options and nothing
 * is overridden.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;

import com.zalrino.lisspeaking.data.Selection;

import java.util.List;

/**
 * Grid adapter for the text options of types 18 and 28; the options show and highlight as in
 * Type7Or8Or9Or16Adapter.
 */
public class Type18Or28Adapter extends Type7Or8Or9Or16Adapter {

	public Type18Or28Adapter(Context context, List<Selection> selections) {
		super(context, selections);
	}
}
