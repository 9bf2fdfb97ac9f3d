/*
 * Overrides addTextChangedListener to record each watcher, and adds a no-argument
 * removeTextChangedListener that removes every recorded watcher from the EditText and empties the
 * record.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that remembers the TextWatchers added to it, so a recycled row can drop them all
 * before it is bound to another sub-question.
 */
public class QuesEditText extends EditText {

	/** Created on first use: the super constructor may add a watcher before field initializers run. */
	private List<TextWatcher> watchers;

	public QuesEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// The watcher is registered with EditText first; the list only mirrors what came through
		// this method, whoever called it.
		super.addTextChangedListener(watcher);
		if (watchers == null) {
			watchers = new ArrayList<TextWatcher>();
		}
		watchers.add(watcher);
	}

	/** 删除所有已添加的监听 */
	public void removeTextChangedListener() {
		if (watchers != null) {
			for (TextWatcher watcher : watchers) {
				super.removeTextChangedListener(watcher);
			}
			// Cleared so a later removal does not try the same watchers again.
			watchers.clear();
		}
	}
}
