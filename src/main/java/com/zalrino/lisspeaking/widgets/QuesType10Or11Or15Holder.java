/*
 * Inflates the true/false page once in the constructor, looks up its views, and hides the voice
 * counters and result bar so a fresh page shows only the question. Callers then choose which of
 * picture, title and voice button to show, and wire the options through getSelects(). Once an
 * answer is judged, they call setResultDisplay to reveal the result bar. The base class holds the
 * page view and the result-bar views, so the visibility and result methods depend on initialize
 * having set them.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.renjiao.pep.lisspeaking.R;

/**
 * View holder for question types 10, 11 and 15: judge true or false, with a picture and/or a title
 * and two judge buttons matched to the options by index.
 */
public class QuesType10Or11Or15Holder extends QuesBaseHolder {
	/**  layout inflation */
	private LayoutInflater inflater;
	/** picture */
	private ImageView pic;
	/** title */
	private TextView title;
	/** judge buttons, one per option */
	private ImageView[] selects = new ImageView[2];

	/** container of play voice */
	private ImageButton playVoice;
	/** voice times */
	private TextView voiceTimes;
	/** voice finish */
	private ImageView voiceFinish;

	/**
	 * The inflater must exist before initialize, which uses it to build the page.
	 */
	public QuesType10Or11Or15Holder(Context _context) {
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(_context);
		initialize();
	}

	/**
	 * Initialize components
	 */
	private void initialize() {
		// Inflated with no parent, so whoever shows the page attaches the returned view itself.
		setContainer(inflater.inflate(R.layout.item_homework_type10or11or15, null));

		pic = (ImageView) getContainer().findViewById(R.id.imageView_pic);
		title = (TextView) getContainer().findViewById(R.id.textView_title);
		// Index 0 and 1 follow the option order; the array holds exactly two judge buttons.
		selects[0] = (ImageView) getContainer().findViewById(R.id.imageView_select1);
		selects[1] = (ImageView) getContainer().findViewById(R.id.imageView_select2);

		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);

		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		// 听力次数不显示
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		// 分析结果不显示
		setResultVisibility(false);
	}

	/**
	 * Set display of picture
	 * @param _visiable
	 */
	public void setPicVisibility(boolean _visiable) {
		// Hidden views use GONE, so they free their space in the page layout.
		if(_visiable) {
			pic.setVisibility(View.VISIBLE);
		} else {
			pic.setVisibility(View.GONE);
		}
	}

	/**
	 * Set display of title
	 * @param _visible
	 */
	public void setTitleVisibility(boolean _visible) {
		if(_visible) {
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
	}

	/**
	 * Set display of voice
	 * @param _visiable
	 */
	public void setVoiceVisibility(boolean _visiable) {
		if(_visiable) {
			playVoice.setVisibility(View.VISIBLE);
		} else {
			playVoice.setVisibility(View.GONE);
		}
	}

	/**
	 * Set display of result bar
	 * @param _visiable
	 */
	public void setResultVisibility(boolean _visiable) {
		if(_visiable) {
			getResult().setVisibility(View.VISIBLE);
		} else {
			getResult().setVisibility(View.GONE);
		}
	}

	/**
	 * Set display of result bar, and right score, and display of evaluate. Calling it again with the
	 * same values gives the same display.
	 * @param _score
	 * @param _rightItem text of the correct option: "true" (any case) shows √, anything else ×
	 * @param _submitType 1 shows the points
	 */
	@SuppressWarnings("deprecation")
	public void setResultDisplay(float _score, String _rightItem, int _submitType) {
		// 可见性
		setResultVisibility(true);
		// 正确答案
		if(_score > 0) {
			// Only a positive score counts as right; with submit type 1 it shows truncated points,
			// e.g. 2.5 becomes "2分", otherwise "正确".
			if(_submitType == 1) {
				getScore().setText((int)_score + "分");
			} else {
				getScore().setText("正确");
			}
			getEvaluate().setBackgroundResource(R.drawable.right);
		} else {
			// A zero or negative score shows the correct answer instead; _rightItem must not be
			// null, and e.g. " True " shows √ after trimming.
			if(_rightItem.trim().equalsIgnoreCase("true")) {
				getScore().setText("正确答案：√");
			} else {
				getScore().setText("正确答案：×");
			}
			getEvaluate().setBackgroundResource(R.drawable.wrong);
			getScore().setTextColor(this.getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		// The mark is shown in both branches, with its picture chosen above.
		getEvaluate().setVisibility(View.VISIBLE);
	}

	/** get/set functions */
	public ImageView getPic() {
		return pic;
	}

	public TextView getTitle() {
		return title;
	}

	public ImageView[] getSelects() {
		return selects;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}
}
