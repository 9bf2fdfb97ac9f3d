/*
 * Builds the on-screen item for a type-2 speaking question. It tags the holder with type T002,
 * inflates the layout, and looks up the record, playback, score and count-tip views once. The
 * result bar and count tips start hidden. setScoreDisplay decides what the result bar shows. A
 * submitted answer (flag 1) shows a plain whole-number score, plus a not-reached note when
 * unfinished. Any other flag shows a face icon and a message chosen by score band. Count tips go
 * from a running number (setCountTips) to a finished message (countFinished). The record-state
 * methods here never show the times count and the finished mark together.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.Type2Adapter;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.renjiao.pep.lisspeaking.R;

/** View holder for question type 2 */
public class QuesType2Holder extends QuesBaseHolder {
	/** layout inflation */
	private LayoutInflater inflater;
	
	/** count title */
	private TextView count;
	
	/** content */
	private ListView content;
	/** adapter */
	private Type2Adapter adapter;
	
	/** record button */
	private ProgressButton record;
	/** record times */
	private TextView recordTimes;
	/** record finish */
	private ImageView recordFinish;
	/**
	 * setPlaybackVisibility hides this button with INVISIBLE, so its space in the row is kept.
	 */
	private ImageButton playback;
	/** 语音评测结果提示tips */
	private TextView tips;
	
	/** score unit */
	private TextView currentScoreUnit;
	/** score */
	private TextView currentScore;
	/** encouragement text */
	private TextView encourage;
	
	/** expression icon of score bar */
	private ImageView expression;
	
	/**
	 * Groups the count-tip texts, so one visibility call shows or hides the whole tip.
	 */
	private LinearLayout layoutCountTips;
	
	/**
	 * The tip is four text pieces with the number in tipsCount. countFinished hides the first
	 * three and reuses tipsTitle3 for the finished message.
	 */
	private TextView tipsTitle1;
	private TextView tipsCount;
	private TextView tipsTitle2;
	private TextView tipsTitle3;
	
	/** definition of type of question  */
	public QuesType2Holder(Context _context) {
		// The type is set through the base holder before any view exists.
		setType(QuestionTypes.T002.toString());
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(_context);
		initialize();
	}
	
	/**
	 * Initialize components
	 */
	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type2, null));
		
		count = (TextView) getContainer().findViewById(R.id.textView_count_title);
		content = (ListView) getContainer().findViewById(R.id.listView_content);
		
		// The view with this id must be a ProgressButton, or the cast throws ClassCastException.
		record = (ProgressButton) getContainer().findViewById(R.id.imageButton_record);
		recordTimes = (TextView) getContainer().findViewById(R.id.textView_record_times);
		recordFinish = (ImageView) getContainer().findViewById(R.id.imageView_record_times_finish);
		tips = (TextView) getContainer().findViewById(R.id.textView_evaluate_tips);
		playback = (ImageButton) getContainer().findViewById(R.id.imageButton_playback);
		
		// Registered with the base holder here because the visibility call below reads it through
		// getResult().
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		currentScoreUnit = (TextView) getContainer().findViewById(R.id.textView_current_score_unit);
		currentScore = (TextView) getContainer().findViewById(R.id.textView_current_score);
		encourage = (TextView) getContainer().findViewById(R.id.textView_encourage);
		expression = (ImageView) getContainer().findViewById(R.id.imageView_expression);
		
		layoutCountTips = (LinearLayout) getContainer().findViewById(R.id.percentLinearLayout_count_tips);
		tipsTitle1 = (TextView)getContainer().findViewById(R.id.textView_tips_title1);
		tipsCount = (TextView)getContainer().findViewById(R.id.textView_tips_count);
		tipsTitle2 = (TextView)getContainer().findViewById(R.id.textView_tips_title2);
		tipsTitle3 = (TextView)getContainer().findViewById(R.id.textView_tips_title3);
		// 分析结果不显示
		getResult().setVisibility(View.GONE);
		// The tips stay hidden until setCountTips or countFinished makes them visible.
		setCountTipsVisibility(false);
	}
	
	/**
	 * Set display of tips 
	 * @param _visiable
	 */
	public void setTipsVisibility(boolean _visiable) {
		if(_visiable) {
			tips.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the tips' space, so nearby views do not move when the tips appear.
			tips.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Set finish state 
	 * @param _isFinish
	 */
	public void setFinishState(boolean _isFinish) {
		if(_isFinish) {
			getRecordTimes().setVisibility(View.GONE);
			getRecordFinish().setVisibility(View.VISIBLE);
		} else {
			getRecordTimes().setVisibility(View.VISIBLE);
			getRecordFinish().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides record times and finish mark when not visible
	 * @param _visible
	 */
	public void setTimesVisibility(boolean _visible) {
		// Passing true changes nothing. Showing the views again takes setFinishState or
		// setDoTimesDisplay.
		if(!_visible) {
			getRecordTimes().setVisibility(View.GONE);
			getRecordFinish().setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Set display of result bar
	 * @param _visible
	 */
	public void setResultVisibility(boolean _visible) {
		if(_visible) {
			getResult().setVisibility(View.VISIBLE);
		} else {
			getResult().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set states of button record
	 * @param _isPaused
	 */
	public void setRecordPressedBg(boolean _isPaused) {
		if(_isPaused) {
			// true shows the pause image and false shows the record image.
			getRecord().setBackgroundResource(R.drawable.pause_exercise);
		} else {
			getRecord().setBackgroundResource(R.drawable.record_exercise);
		}
	}
	
	/**
	 * Set visibility of button playback
	 * @param _visible
	 */
	public void setPlaybackVisibility(boolean _visible) {
		if(_visible) {
			getPlayback().setVisibility(View.VISIBLE);
		} else {
			getPlayback().setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Set visibility of layout tips of count
	 * @param _visible
	 */
	public void setCountTipsVisibility(boolean _visible) {
		if(_visible) {
			layoutCountTips.setVisibility(View.VISIBLE);
		} else {
			layoutCountTips.setVisibility(View.GONE);
		}
	}
	
	/**
	 * set tips of count
	 * @param _count
	 */
	public void setCountTips(int _count) {
		this.setCountTipsVisibility(true);
		// The count is turned into a string because setText(int) would treat the number as a
		// string resource id.
		tipsCount.setText("" + _count);
	}
	
	/**
	 * completed count, setting UI
	 */
	public void countFinished() {
		// countFinished hides the count pieces, and setCountTips only makes the outer layout
		// visible again, so a later count would stay hidden.
		this.setCountTipsVisibility(true);
		tipsTitle1.setVisibility(View.GONE);
		tipsCount.setVisibility(View.GONE);
		tipsTitle2.setVisibility(View.GONE);
		tipsTitle3.setText(this.getContext().getResources().getString(R.string.finished));
	}
	
	/**
	 * sets score bar of answer
	 * @param _score
	 * @param _isSubmit
	 * @param _isFinish
	 */
	public void setScoreDisplay(float _score, int _isSubmit, boolean _isFinish) {
		setResultVisibility(true);
		// Every value other than 1 takes the banded path below.
		if (_isSubmit == 1) {
			currentScore.setVisibility(View.VISIBLE);
			currentScoreUnit.setVisibility(View.VISIBLE);
			// The cast truncates, so 59.9 shows as "59".
			currentScore.setText((int)_score + "");
			// The face icon is used only on the unsubmitted path.
			expression.setVisibility(View.GONE);
			if (!_isFinish) {
				encourage.setVisibility(View.VISIBLE);
				encourage.setText(this.getContext().getResources().getString(R.string.not_reached_number));
			} else {
				encourage.setVisibility(View.GONE);
			}
		} else {
			expression.setVisibility(View.VISIBLE);
			// Bands are: exactly 0 (no voice), above 0 and below 60 (cry face, score hidden), 60
			// to below 80, 80 to below 100, and exactly 100. For example, 99.9 lands in the fourth
			// band and shows "99". A score below 0 or above 100 matches no branch and leaves the
			// score and message as they were.
			if (_score == 0) {
				currentScore.setVisibility(View.GONE);
				currentScoreUnit.setVisibility(View.GONE);
				expression.setBackgroundResource(R.drawable.exercise_result_cry);
				encourage.setText(this.getContext().getResources().getString(R.string.no_voice));
			} else if (_score > 0 && _score < 60) {
				currentScore.setVisibility(View.GONE);
				currentScoreUnit.setVisibility(View.GONE);
				expression.setBackgroundResource(R.drawable.exercise_result_cry);
				encourage.setText(this.getContext().getResources().getString(R.string.below_sixty));
			} else if (_score >= 60 && _score < 80) {
				currentScore.setVisibility(View.VISIBLE);
				currentScoreUnit.setVisibility(View.VISIBLE);
				expression.setBackgroundResource(R.drawable.exercise_result_smile);
				currentScore.setText((int)_score + "");
				encourage.setText(this.getContext().getResources().getString(R.string.sixty_to_eighty));
			} else if (_score >= 80 && _score < 100) {
				currentScore.setVisibility(View.VISIBLE);
				currentScoreUnit.setVisibility(View.VISIBLE);
				expression.setBackgroundResource(R.drawable.exercise_result_smile);
				currentScore.setText((int)_score + "");
				encourage.setText(this.getContext().getResources().getString(R.string.more_than_eighty));
			} else if (_score == 100) {
				currentScore.setVisibility(View.VISIBLE);
				currentScoreUnit.setVisibility(View.VISIBLE);
				expression.setBackgroundResource(R.drawable.exercise_result_smile);
				currentScore.setText((int)_score + "");
				encourage.setText(this.getContext().getResources().getString(R.string.full_marks));
			}
		}
	}
	
	/**
	 * sets display of recorded times
	 * @param _times
	 */
	public void setDoTimesDisplay(int _times) {
		// The finished mark is hidden whenever a count is shown, which keeps the two exclusive.
		getRecordTimes().setVisibility(View.VISIBLE);
		getRecordFinish().setVisibility(View.GONE);
		// The times value is turned into a string for the same reason as in setCountTips.
		getRecordTimes().setText(_times + "");
	}
	
	/** get/set functions */
	public TextView getCount() {
		return count;
	}
	
	public ListView getContent() {
		return content;
	}
	
	public void setContent(ListView content) {
		this.content = content;
	}
	
	public Type2Adapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(Type2Adapter adapter) {
		this.adapter = adapter;
		// The adapter goes to the list currently held in content, including one set through
		// setContent.
		this.content.setAdapter(adapter);
	}
	
	public ProgressButton getRecord() {
		return record;
	}
	
	public void setRecord(ProgressButton record) {
		this.record = record;
	}
	
	public TextView getRecordTimes() {
		return recordTimes;
	}
	
	public void setRecordTimes(TextView recordTimes) {
		this.recordTimes = recordTimes;
	}
	
	public ImageView getRecordFinish() {
		return recordFinish;
	}
	
	public void setRecordFinish(ImageView recordFinish) {
		this.recordFinish = recordFinish;
	}
	
	public ImageButton getPlayback() {
		return playback;
	}
	
	public void setPlayback(ImageButton playback) {
		this.playback = playback;
	}
	
	public TextView getTips() {
		return tips;
	}
	
	public void setTips(TextView tips) {
		this.tips = tips;
	}
}
