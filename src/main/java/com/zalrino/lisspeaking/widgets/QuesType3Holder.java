/*
 * Builds the item for a type-3 question where the user types an answer. It tags the holder as
 * T003, inflates the layout, and finds the voice button, the answer field and the input tips. The
 * result bar and evaluation icon start hidden. After answering, setUserAnswerDisplay locks the
 * field and shows the given text. setResultDisplay then fills the result bar. A positive score
 * shows points or a right mark, depending on submit type; zero or less shows the correct answer
 * with a wrong mark.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.renjiao.pep.lisspeaking.R;

/** View holder for question type 3 */
public class QuesType3Holder extends QuesBaseHolder {
	/**  layout inflation */
	private LayoutInflater inflater;
	
	/** container of play voice */
	private ImageButton playVoice;
	/** container of user answer */
	private EditText userAnswer;
	/** place to input tips */
	private TextView inputTips;
	
	/** definition of type of question  */
	public QuesType3Holder(Context _context) {
		setType(QuestionTypes.T003.toString());
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(_context);
		initialize();
	}
	
	/**
	 * Initialize components
	 */
	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type3, null));
		
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		userAnswer = (EditText) getContainer().findViewById(R.id.editText_user_answer);
		inputTips = (TextView) getContainer().findViewById(R.id.textView_input_tips);
		
		// These must be registered with the base holder before the hiding calls below, which read
		// them back through the getters.
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		
		// 分析结果不显示
		getResult().setVisibility(View.GONE);
		getEvaluate().setVisibility(View.GONE);
	}
	
	/**
	 * Set display of tips
	 * @param _visiable
	 */
	public void setInputTipsVisibility(boolean _visiable) {
		if(_visiable) {
			getInputTips().setVisibility(View.VISIBLE);
		} else {
			getInputTips().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set display user answer
	 * @param _userAnswer
	 */
	public void setUserAnswerDisplay(String _userAnswer) {
		// Disabling the field and clearing both focus flags stops editing and the keyboard. No
		// method here turns them back on.
		getUserAnswer().setEnabled(false);
		getUserAnswer().setFocusable(false);
		getUserAnswer().setFocusableInTouchMode(false);
		// A transparent background removes the input box look, so the answer reads as plain text.
		getUserAnswer().setBackgroundColor(this.getContext().getResources().getColor(R.color.transparent));
		getUserAnswer().setText(_userAnswer);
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
	 * Set display of result bar, and right score, and display of evaluate
	 * @param _score
	 * @param _rightAnswer
	 * @param _submitType
	 */
	public void setResultDisplay(float _score, String _rightAnswer, int _submitType) {
		// 可见性
		setResultVisibility(true);
		// 正确答案
		if(_score > 0) {
			// Submit type 1 shows truncated points, so 75.6 shows as "75分". Any other type shows
			// the "正确" text.
			if(_submitType == 1) {
				getScore().setText((int)_score + "分");
			} else {
				getScore().setText("正确");
			}
			getEvaluate().setBackgroundResource(R.drawable.right);
		} else {
			// Reached for zero and negative scores. The positive branch never sets the text
			// colour, so the wrong colour set here stays for later calls on this holder.
			getScore().setText("正确答案：" + _rightAnswer);
			getEvaluate().setBackgroundResource(R.drawable.wrong);
			getScore().setTextColor(this.getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		// The evaluation icon is shown in both branches, with the right or wrong image already
		// chosen.
		getEvaluate().setVisibility(View.VISIBLE);
	}
	
	/** get/set functions */
	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}
	
	public EditText getUserAnswer() {
		return userAnswer;
	}
	
	public void setUserAnswer(EditText userAnswer) {
		this.userAnswer = userAnswer;
	}
	
	public TextView getInputTips() {
		return inputTips;
	}
	
	public void setInputTips(TextView inputTips) {
		this.inputTips = inputTips;
	}
}
