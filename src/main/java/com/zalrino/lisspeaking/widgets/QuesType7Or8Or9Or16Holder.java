/*
 * Inflates an options page, looks up the title, options grid, voice views and result bar by id,
 * then hides the voice counters and result bar. The public constructor uses the type 7/8/9/16
 * layout. The protected one lets subclasses pass any layout with the same ids, so every lookup
 * here must find its view there. Callers set the adapter for the options grid, toggle the title
 * and voice button, and call setResultDisplay once the answer is judged.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.Type7Or8Or9Or16Adapter;
import com.zalrino.renjiao.pep.lisspeaking.R;

/** View holder for question types 7, 8, 9, 16 and 27: title, voice and text options */
public class QuesType7Or8Or9Or16Holder extends QuesBaseHolder {
	/**  layout inflation */
	private LayoutInflater inflater;
	/** title */
	private TextView title;
	/** selection options */
	private GridView selects;
	/** adapter */
	private Type7Or8Or9Or16Adapter adapter;

	/** container of play voice */
	private ImageButton playVoice;
	/** voice times */
	private TextView voiceTimes;
	/** voice finish */
	private ImageView voiceFinish;

	public QuesType7Or8Or9Or16Holder(Context _context) {
		// Delegates so both constructors share one setup path.
		this(_context, R.layout.item_homework_type7or8or9or16);
	}

	/** For a page that holds the same views in another layout */
	protected QuesType7Or8Or9Or16Holder(Context _context, int _layout) {
		// Context and inflater are set before initialize, which inflates the page with them;
		// subclasses can use getContainer() as soon as super returns.
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(_context);
		initialize(_layout);
	}

	/**
	 * Initialize components
	 */
	private void initialize(int _layout) {
		setContainer(inflater.inflate(_layout, null));

		title = (TextView) getContainer().findViewById(R.id.textView_title);
		selects = (GridView) getContainer().findViewById(R.id.gridView_selects);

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
	 * Set display of voice
	 * @param _visiable
	 */
	public void setVoiceVisibility(boolean _visiable) {
		// Hidden with GONE, so the voice button takes no space.
		if(_visiable) {
			playVoice.setVisibility(View.VISIBLE);
		} else {
			playVoice.setVisibility(View.GONE);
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
	 * Set display of result bar
	 * @param _visiable
	 */
	public void setResultVisibility(boolean _visiable) {
		// GONE frees the bar's space while no result is shown.
		if(_visiable) {
			getResult().setVisibility(View.VISIBLE);
		} else {
			getResult().setVisibility(View.GONE);
		}
	}

	/**
	 * Set display of result bar, and right score, and display of evaluate
	 * @param _score
	 * @param _rightAnswer sort of the correct option, shown as its letter
	 * @param _submitType 1 shows the points
	 */
	@SuppressWarnings("deprecation")
	public void setResultDisplay(float _score, String _rightAnswer, int _submitType) {
		// 可见性
		setResultVisibility(true);
		// 正确答案
		if(_score > 0) {
			// Only a positive score counts as right; type 1 shows truncated points, e.g. 4.5 shows
			// "4分", otherwise "正确".
			if(_submitType == 1) {
				getScore().setText((int)_score + "分");
			} else {
				getScore().setText("正确");
			}
			getEvaluate().setBackgroundResource(R.drawable.right);
		} else {
			// 1 becomes 'A', 2 becomes 'B'
			char ch = (char) (Integer.parseInt(_rightAnswer.trim()) + 64);
			// The parse above needs _rightAnswer to be a whole number, or it throws
			// NumberFormatException; e.g. " 3 " gives 67, shown as "正确答案：C".
			getScore().setText("正确答案：" + ch);
			getEvaluate().setBackgroundResource(R.drawable.wrong);
			getScore().setTextColor(this.getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		getEvaluate().setVisibility(View.VISIBLE);
	}

	/** get/set functions */
	public TextView getTitle() {
		return title;
	}

	public GridView getSelects() {
		return selects;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public Type7Or8Or9Or16Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Stores the adapter and binds it to the options grid.
	 */
	public void setAdapter(Type7Or8Or9Or16Adapter adapter) {
		// Kept so getAdapter returns the grid's adapter; it is null until this runs.
		this.adapter = adapter;
		this.selects.setAdapter(adapter);
	}
}
