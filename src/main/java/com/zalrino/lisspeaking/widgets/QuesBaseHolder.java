/*
 * Plain data holder with no logic: each subclass constructor inflates a page and fills these
 * fields through the setters, and callers read the views back through the getters. Every getter
 * returns null until a subclass has set it, and the subclasses find the result bar views by the
 * same ids in each of their layouts.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of every question-page holder: the page view and the result bar shared by all types. A
 * holder is kept as the tag of its page view.
 */
public abstract class QuesBaseHolder {
	/** question type, e.g. "T001" */
	private String type;
	/** context the page was built with */
	private Context context;
	/** inflated page view */
	private View container;
	/** result bar */
	private RelativeLayout result;
	/** right/wrong mark of the result bar */
	private ImageView evaluate;
	/** score or right answer text of the result bar */
	private TextView score;

	/** get/set functions */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public View getContainer() {
		return container;
	}

	public void setContainer(View container) {
		this.container = container;
	}

	public RelativeLayout getResult() {
		return result;
	}

	/**
	 * The subclasses' setResultVisibility methods read this field, so it must be set before they
	 * run.
	 */
	public void setResult(RelativeLayout result) {
		this.result = result;
	}

	public ImageView getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(ImageView evaluate) {
		this.evaluate = evaluate;
	}

	public TextView getScore() {
		return score;
	}

	public void setScore(TextView score) {
		this.score = score;
	}
}
