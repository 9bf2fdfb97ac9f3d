/*
 * Builds the shared option grid from one sub-question's own options, so each sub-question row has
 * its own adapter and its own highlight.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;

import com.zalrino.lisspeaking.data.Question;

/**
 * Grid adapter for the text options of one sub-question row (types 6, 19, 24 and 25); the options show and
 * highlight as in Type7Or8Or9Or16Adapter.
 */
public class Type19Or24Or25SelectAdapter extends Type7Or8Or9Or16Adapter {

	public Type19Or24Or25SelectAdapter(Question sub, Context context) {
		super(context, sub.getSelectList());//小题的选项列表
	}
}
