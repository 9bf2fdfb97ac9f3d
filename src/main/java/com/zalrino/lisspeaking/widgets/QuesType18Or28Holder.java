package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.Type18Or28Adapter;
import com.zalrino.renjiao.pep.lisspeaking.R;

/** View holder for question types 18 and 28: a collapsible title, a picture and text options */
public class QuesType18Or28Holder extends QuesBaseHolder {
	/**  layout inflation */
	private LayoutInflater inflater;

	private LinearLayout titleLayout;
	/** title */
	private TextView title;
	private View expandView;
	/** picture */
	private ImageView pic;
	/** selection options */
	private GridView selects;
	/** adapter */
	private Type18Or28Adapter adapter;

	/** container of play voice */
	private ImageButton playVoice;
	/** voice times */
	private TextView voiceTimes;
	/** voice finish */
	private ImageView voiceFinish;

	/** Title heights are lineHeight * (lines + tiny), as in QuesType4Or5Or17Holder. */
	int defaultDescripLine = 1;
	int maxDescripLine = 12;
	float tiny = 0.245f;

	public QuesType18Or28Holder(Context _context) {
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(_context);
		initialize();
	}

	/**
	 * Initialize components
	 */
	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type18or28, null));

		titleLayout = (LinearLayout) getContainer().findViewById(R.id.description_layout);
		title = (TextView) getContainer().findViewById(R.id.description_view);
		expandView = (ImageView) getContainer().findViewById(R.id.expand_view);
		pic = (ImageView) getContainer().findViewById(R.id.imageView_pic);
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
	 * set background for titleLayout
	 * @param _type 0 practice, otherwise homework
	 */
	@SuppressWarnings("deprecation")
	public void setTitleLayoutBg(int _type) {
		if(_type == 0) {
			titleLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.exercise_title_color));
		} else {
			titleLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.homework_title_color));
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
	 * Setting title: collapsed to one line, a click on the title box expands or collapses it.
	 * @param _text null or "" leaves the title unchanged
	 */
	public void setTitleText(String _text) {
		if(_text != null && !_text.equals("")) {
			title.setText(_text);
			// Runs after the TextView has been laid out, when getLineCount() reflects the wrapped
			// text. The expand arrow appears only for titles longer than one line.
			title.post(new Runnable() {
				@Override
				public void run() {
					expandView.setVisibility(title.getLineCount()>defaultDescripLine ? View.VISIBLE : View.GONE);
					title.setHeight((int)(title.getLineHeight()*(defaultDescripLine+tiny)));
				}
			});

			titleLayout.setOnClickListener(new View.OnClickListener() {
				// Starts false, so the first click expands.
				boolean isExpand;
				@Override
				public void onClick(View arg0) {
					this.isExpand=!this.isExpand;
					title.clearAnimation();
					final int startValue=title.getHeight();
					final int i;
					int durationMillis=350;
					if(this.isExpand){
						// Above 12 lines the height is capped and the title scrolls.
						if(title.getLineCount()>maxDescripLine){
							i=(int)(title.getLineHeight()*(maxDescripLine+tiny)-startValue);
							title.setMovementMethod(ScrollingMovementMethod.getInstance());
						}else{
							i=(int)(title.getLineHeight()*(title.getLineCount()+tiny)-startValue);
						}
						RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						rotate.setDuration(durationMillis);
						rotate.setFillAfter(true);
						expandView.startAnimation(rotate);
					}else{
						i=(int)(title.getLineHeight()*(defaultDescripLine+tiny)-startValue);
						RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						rotate.setDuration(durationMillis);
						rotate.setFillAfter(true);
						expandView.startAnimation(rotate);
					}

					Animation heightAnimation=new Animation(){
						@Override
						protected void applyTransformation(float interpolatedTime,Transformation t) {
							title.setHeight((int)(startValue+i*interpolatedTime));
						}
					};
					heightAnimation.setDuration(durationMillis);
					title.startAnimation(heightAnimation);
				}
			});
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
			if(_submitType == 1) {
				getScore().setText((int)_score + "分");
			} else {
				getScore().setText("正确");
			}
			getEvaluate().setBackgroundResource(R.drawable.right);
		} else {
			// 1 becomes 'A', 2 becomes 'B'
			char ch = (char) (Integer.parseInt(_rightAnswer.trim()) + 64);
			getScore().setText("正确答案：" + ch);
			getEvaluate().setBackgroundResource(R.drawable.wrong);
			getScore().setTextColor(this.getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		getEvaluate().setVisibility(View.VISIBLE);
	}

	/** get/set functions */
	public ImageView getPic() {
		return pic;
	}

	public GridView getSelects() {
		return selects;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public Type18Or28Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Stores the adapter and binds it to the options grid.
	 */
	public void setAdapter(Type18Or28Adapter adapter) {
		this.adapter = adapter;
		this.selects.setAdapter(adapter);
	}
}
