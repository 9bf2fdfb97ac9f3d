/*
 * Reuses the type-12 page and number slots unchanged, switching the grid to one column and adding
 * a setAdapter overload for the sentence adapter.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;

import com.zalrino.lisspeaking.adapter.Type13Adapter;

/**
 * Holder for a type-13 item: as type 12, with a grid of sentences to put in order.
 */
public class QuesType13Holder extends QuesType12Holder {

	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public QuesType13Holder(Context context) {
		super(context);
		// 句子一行一个
		getSelects().setNumColumns(1);
	}

	public void setAdapter(Type13Adapter adapter) {
		getSelects().setAdapter(adapter);
	}
}
