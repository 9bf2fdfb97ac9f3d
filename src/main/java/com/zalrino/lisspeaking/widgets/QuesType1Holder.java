/*
 * Builds and drives the views of a read-aloud practice item: a word and picture, a record button,
 * a playback button, a practice-count display, a countdown tip row and a score panel. The
 * constructor tags the holder with question type T001, inflates item_homework_type1 and resolves
 * each child once. The score panel and countdown row start hidden, and the evaluate tip starts
 * invisible. Callers then move the item through its states: setRecordPressedBg while recording,
 * setCountTips and countFinished for the countdown, setDoTimesDisplay or setFinishState for the
 * count, and setScoreDisplay for the result, which picks an icon and message from the score band.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;

public class QuesType1Holder extends QuesBaseHolder {
	private LayoutInflater inflater;
	private TextView count;
	private ProgressButton record;
	private TextView recordTimes;
	private ImageView recordFinish;
	private ImageButton playback;
	private ImageView picture;
	private TextView word;
	private TextView tips;

	// 结果相关
	private TextView currentScoreUnit;
	private TextView currentScore;
	private ImageView expression;
	private TextView encourage;
	private LinearLayout layoutCountTips;
	private TextView tipsTitle1;
	private TextView tipsCount;
	private TextView tipsTitle2;
	private TextView tipsTitle3;
	private BitmapUtils utils;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 */
	public QuesType1Holder(Context context) {
		this.setType(QuestionTypes.T001.toString());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		utils = new BitmapUtils(context);
		initialize();
	}

	/**
	 * 初始化组件
	 */
	private void initialize() {
		this.setContainer(inflater.inflate(R.layout.item_homework_type1, null));
		count = (TextView) this.getContainer().findViewById(R.id.textView_count_title);
		record = (ProgressButton) this.getContainer().findViewById(R.id.imageButton_record);
		recordTimes = (TextView) this.getContainer().findViewById(R.id.textView_record_times);
		recordFinish = (ImageView) this.getContainer().findViewById(R.id.imageView_record_times_finish);
		playback = (ImageButton) this.getContainer().findViewById(R.id.imageButton_playback);
		picture = (ImageView) this.getContainer().findViewById(R.id.imageView_pic);
		word = (TextView) this.getContainer().findViewById(R.id.textView_word);

		tips = (TextView) this.getContainer().findViewById(R.id.textView_evaluate_tips);
		// INVISIBLE rather than GONE keeps the tip's space reserved, so toggling it with
		// setTipsVisibility does not shift the views around it.
		tips.setVisibility(View.INVISIBLE);

		this.setResult((RelativeLayout) this.getContainer().findViewById(R.id.relativeLayout_result));
		currentScoreUnit = (TextView) this.getContainer().findViewById(R.id.textView_current_score_unit);
		currentScore = (TextView) this.getContainer().findViewById(R.id.textView_current_score);
		expression = (ImageView) this.getContainer().findViewById(R.id.imageView_expression);
		encourage = (TextView) this.getContainer().findViewById(R.id.textView_encourage);

		layoutCountTips = (LinearLayout) this.getContainer().findViewById(R.id.percentLinearLayout_count_tips);
		tipsTitle1 = (TextView) this.getContainer().findViewById(R.id.textView_tips_title1);
		tipsCount = (TextView) this.getContainer().findViewById(R.id.textView_tips_count);
		tipsTitle2 = (TextView) this.getContainer().findViewById(R.id.textView_tips_title2);
		tipsTitle3 = (TextView) this.getContainer().findViewById(R.id.textView_tips_title3);

		// The score panel and countdown row begin hidden; setScoreDisplay and setCountTips are the
		// calls that reveal them.
		this.getResult().setVisibility(View.GONE);
		this.setCountTipsVisibility(false);
	}

	/**
	 * 设置单词
	 * @param word 要设置的单词
	 */
	public void setWord(String word) {
		this.word.setText(word);
	}

	/**
	 * 设置提示文字是否可见
	 * @param visibility 是否可见
	 */
	public void setTipsVisibility(boolean visibility) {
		if (visibility) {
			tips.setVisibility(View.VISIBLE);
		} else {
			tips.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置是练习完成，还是次数显示
	 * @param finish 是否完成
	 */
	public void setFinishState(boolean finish) {
		// After this call exactly one of the count text and the finished mark is VISIBLE.
		if (finish) {
			this.getRecordTimes().setVisibility(View.GONE);
			this.getRecordFinish().setVisibility(View.VISIBLE);
		} else {
			this.getRecordTimes().setVisibility(View.VISIBLE);
			this.getRecordFinish().setVisibility(View.GONE);
		}
	}

	/**
	 * 设置次数的可见性
	 * @param visibility 是否可见
	 */
	public void setTimesVisibility(boolean visibility) {
		// Only false acts, hiding both the count and the finished mark. True leaves them as they
		// are, so they reappear only through setFinishState or setDoTimesDisplay.
		if (!visibility) {
			this.getRecordTimes().setVisibility(View.GONE);
			this.getRecordFinish().setVisibility(View.GONE);
		}
	}
	
	/** 
	 * 设置答案是否可见
	 * @param visibility 是否可见
	 */
	public void setResultVisibility(boolean visibility) {
		if (visibility) {
			this.getResult().setVisibility(View.VISIBLE);
		} else {
			this.getResult().setVisibility(View.GONE);
		}
	}

	/**
	 * 设置录音按钮的背景
	 * @param pressed 是否按下
	 */
	public void setRecordPressedBg(boolean pressed) {
		if (pressed) {
			// The background is replaced, not layered, so whichever call came last decides which
			// drawable shows.
			this.getRecord().setBackgroundResource(R.drawable.pause_exercise);
		} else {
			this.getRecord().setBackgroundResource(R.drawable.record_exercise);
		}
	}

	/**
	 * 设置播放练习按钮的可见性
	 * @param visibility 是否可见
	 */
	public void setPlaybackVisibility(boolean visibility) {
		if (visibility) {
			this.getPlayback().setVisibility(View.VISIBLE);
		} else {
			// Hiding uses INVISIBLE so the playback slot keeps its space.
			this.getPlayback().setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示倒计时区域
	 * @param visibility 是否可见
	 */
	public void setCountTipsVisibility(boolean visibility) {
		if (visibility) {
			layoutCountTips.setVisibility(View.VISIBLE);
		} else {
			layoutCountTips.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示倒计时数字
	 * @param count 要显示的数字
	 */
	public void setCountTips(int count) {
		// Reveals the row on every tick, so callers need not call setCountTipsVisibility first.
		// The int is turned into text by concatenation, e.g. 3 becomes "3".
		this.setCountTipsVisibility(true);
		tipsCount.setText(count + "");
	}
	
	/**
	 * 显示时间完成
	 */
	public void countFinished() {
		this.setCountTipsVisibility(true);
		// The first title, the number and the second title are hidden here and no method in this
		// class restores them, so after countFinished a later setCountTips updates a count that
		// stays hidden.
		tipsTitle1.setVisibility(View.GONE);
		tipsCount.setVisibility(View.GONE);
		tipsTitle2.setVisibility(View.GONE);
		tipsTitle3.setText(this.getContext().getResources().getString(R.string.finished));
	}
	
	/**
	 * 设置分数的显示
	 * @param score 分数
	 * @param isSubmit 是否已提交，1 表示已提交
	 * @param isFinish 是否达到要求次数
	 */
	public void setScoreDisplay(float score, int isSubmit, boolean isFinish) {
		// When isSubmit is 1, the truncated score and its unit are shown with no face icon, and
		// the encourage text appears only when the required number of attempts was not reached.
		// Any other isSubmit value shows a face and a message chosen by score band.
		this.setResultVisibility(true);
		if (isSubmit == 1) {
			currentScore.setVisibility(View.VISIBLE);
			currentScoreUnit.setVisibility(View.VISIBLE);
			currentScore.setText((int) score + "");
			expression.setVisibility(View.GONE);
			if (isFinish) {
				encourage.setVisibility(View.GONE);
			} else {
				encourage.setVisibility(View.VISIBLE);
				encourage.setText(this.getContext().getResources().getString(R.string.not_reached_number));
			}
		} else {
			expression.setVisibility(View.VISIBLE);
			// The bands are: exactly 0 means no voice; above 0 and below 60 hides the number; 60
			// up to 80 and 80 up to 100 show it with a smile; exactly 100 is full marks. For
			// example, 75.6 shows "75" with the sixty_to_eighty message, and 59.9 hides the
			// number. A negative score or one above 100 matches no branch, so the number, icon and
			// message keep whatever an earlier call set.
			if (score == 0f) {
				currentScore.setVisibility(View.GONE);
				currentScoreUnit.setVisibility(View.GONE);
				expression.setBackgroundResource(R.drawable.exercise_result_cry);
				encourage.setText(this.getContext().getResources().getString(R.string.no_voice));
			} else if (score > 0f && score < 60f) {
				currentScore.setVisibility(View.GONE);
				currentScoreUnit.setVisibility(View.GONE);
				expression.setBackgroundResource(R.drawable.exercise_result_cry);
				encourage.setText(this.getContext().getResources().getString(R.string.below_sixty));
			} else if (score >= 60f && score < 80f) {
				currentScore.setVisibility(View.VISIBLE);
				currentScoreUnit.setVisibility(View.VISIBLE);
				expression.setBackgroundResource(R.drawable.exercise_result_smile);
				currentScore.setText((int) score + "");
				encourage.setText(this.getContext().getResources().getString(R.string.sixty_to_eighty));
			} else if (score >= 80f && score < 100f) {
				currentScore.setVisibility(View.VISIBLE);
				currentScoreUnit.setVisibility(View.VISIBLE);
				expression.setBackgroundResource(R.drawable.exercise_result_smile);
				currentScore.setText((int) score + "");
				encourage.setText(this.getContext().getResources().getString(R.string.more_than_eighty));
			} else if (score == 100f) {
				currentScore.setVisibility(View.VISIBLE);
				currentScoreUnit.setVisibility(View.VISIBLE);
				expression.setBackgroundResource(R.drawable.exercise_result_smile);
				currentScore.setText((int) score + "");
				encourage.setText(this.getContext().getResources().getString(R.string.full_marks));
			}
		}
	}

	/**
	 * 设置操作次数显示
	 * @param doTimes 已操作次数
	 */
	public void setDoTimesDisplay(int doTimes) {
		// Forces the count text visible and the finished mark gone before writing the number,
		// which undoes an earlier setFinishState(true).
		this.getRecordTimes().setVisibility(View.VISIBLE);
		this.getRecordFinish().setVisibility(View.GONE);
		this.getRecordTimes().setText(doTimes + "");
	}

	public TextView getCount() {
		return count;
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

	public ImageView getPicture() {
		return picture;
	}

	public void setPicture(ImageView picture) {
		this.picture = picture;
	}

	public TextView getWord() {
		return word;
	}

	/**
	 * Overloads setWord(String) but replaces the TextView reference instead, so later
	 * setWord(String) calls write into the new view.
	 */
	public void setWord(TextView word) {
		this.word = word;
	}

	public TextView getTips() {
		return tips;
	}

	public void setTips(TextView tips) {
		this.tips = tips;
	}

}
