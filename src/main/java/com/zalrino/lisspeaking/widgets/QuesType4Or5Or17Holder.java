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

import com.zalrino.lisspeaking.adapter.Type4Or5Or17Adapter;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;

/** View holder for question types 4, 5 and 17 */
public class QuesType4Or5Or17Holder extends QuesBaseHolder {
	/**  layout inflation */
	private LayoutInflater inflater;
	/** image loader */
	private BitmapUtils utils;
	
	private LinearLayout titleLayout;
	/** title */
	private TextView title;
	private View expandView;
	/** selection options */
	private GridView selects;
	/** adapter */
	private Type4Or5Or17Adapter type4Or5Adapter;

	/** container of play voice */
	private ImageButton playVoice;
	/** voice times */
	private TextView voiceTimes;
	/** voice finish */
	private ImageView voiceFinish;
	
	/**
	 * Title heights are lineHeight * (lines + tiny). For example, with lineHeight 40 the collapsed
	 * height is 40 * 1.245 = 49 px and the maximum is 40 * 12.245 = 489 px.
	 */
	int defaultDescripLine = 1;
	int maxDescripLine = 12;
	float tiny = 0.245f;
	@SuppressWarnings("deprecation")
	public QuesType4Or5Or17Holder(Context _context) {
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(_context);
		utils = new BitmapUtils(_context);
		initialize();
	}
	
	/**
	 * Initialize components
	 */
	private void initialize() {
		// No parent is passed, so the view is not attached here and the root's layout parameters
		// from XML are not applied.
		setContainer(inflater.inflate(R.layout.item_homework_type4or5or17, null));
		
		titleLayout = (LinearLayout)getContainer().findViewById(R.id.description_layout);
		title = (TextView) getContainer().findViewById(R.id.description_view);
		this.expandView=(ImageView) getContainer().findViewById(R.id.expand_view);
		selects = (GridView) getContainer().findViewById(R.id.gridView_selects);
		
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
		
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		// 听力部分不显示
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		// 分析结果不显示
		setResultVisibility(false);
	}
	
	/**
	 * set background for titleLayout
	 * @param _type
	 */
	@SuppressWarnings("deprecation")
	public void setTitleLayoutBg(int _type) {
		// 0 selects the exercise title colour, and any other value selects the homework colour.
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
			getPlayVoice().setVisibility(View.VISIBLE);
		} else {
			getPlayVoice().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set display of title
	 * @param _visible
	 */
	public void setTitleVisibility(boolean _visible) {
		if(_visible) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Setting title
	 * @param _text
	 * @return void
	 */
	public void setTitleText(String _text) {
		// A null or empty text leaves the current title and the click handler unchanged.
		if(_text != null && !_text.equals("")) {
			title.setText(_text);
			// This is posted so it runs after the TextView has been laid out, when getLineCount()
			// reflects the wrapped text. The expand arrow appears only for titles longer than one
			// line.
			title.post(new Runnable() {
				@Override
				public void run() {
					expandView.setVisibility(title.getLineCount()>defaultDescripLine ? View.VISIBLE : View.GONE);
					// only once the text has been laid out; a hidden title keeps its full height
					if(title.getLineCount()!=0)
						title.setHeight((int)(title.getLineHeight()*(defaultDescripLine+tiny)));
				}
			});
			
			getContainer().findViewById(R.id.description_layout).setOnClickListener(new View.OnClickListener() {
				// Starts false, so the first click expands. Each click flips the state.
				boolean  isExpand;
				@Override
				public void onClick(View arg0) {
					this.isExpand=!this.isExpand;
					title.clearAnimation();
					// The delta is taken from the current height after clearAnimation(), so a
					// click during a running animation continues from where the title stopped.
					final int startValue=title.getHeight();
					final int heightDelta;
					int durationMillis=350;
					if(this.isExpand){
						// Above 12 lines the height is capped and scrolling is turned on, so the
						// rest of the text stays reachable inside the title.
						if(title.getLineCount()>maxDescripLine){
							heightDelta=(int)(title.getLineHeight()*(maxDescripLine+tiny)-startValue);
							title.setMovementMethod(ScrollingMovementMethod.getInstance());
						}else{
							// Example: lineHeight 40, start height 49, 5 lines gives 40 * 5.245 =
							// 209 px, so heightDelta = 160.
							heightDelta=(int)(title.getLineHeight()*(title.getLineCount()+tiny)-startValue);
						}
						
						RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,   
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						rotate.setDuration(durationMillis);
						// fillAfter keeps the arrow at its final angle, 180 when expanded and 0
						// when collapsed, after the rotation ends.
						rotate.setFillAfter(true);
						expandView.startAnimation(rotate);
					}else{
						heightDelta=(int)(title.getLineHeight()*(defaultDescripLine+tiny)-startValue);
						RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,   
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						rotate.setDuration(durationMillis);
						rotate.setFillAfter(true);
						expandView.startAnimation(rotate);
					}
					
					Animation heightAnimation=new Animation(){
						@Override
						protected void applyTransformation(float interpolatedTime,Transformation t) {
							// Each frame sets startValue + heightDelta * t, so the height moves linearly in
							// time from the start height to the target.
							title.setHeight((int)(startValue+heightDelta*interpolatedTime));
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
	 * @param _rightAnswer
	 * @param _submitType
	 */
	public void setResultDisplay(float _score, String _rightAnswer, int _submitType) {
		// 可见性
		setResultVisibility(true);
		// 正确答案
		if(_score > 0) {
			// Any score above 0 counts as right. With _submitType 1 the points are shown,
			// otherwise the text "正确".
			if(_submitType == 1) {
				getScore().setText((int)_score + "分");
			} else {
				getScore().setText("正确");
			}
			getEvaluate().setBackgroundResource(R.drawable.right);
		} else {
			// The right answer must be an integer string, with surrounding spaces allowed. A null
			// value throws NullPointerException and non-digits throw NumberFormatException.
			// Adding 64 turns an option number into a letter: 1 becomes 'A' and 2 becomes 'B'.
			char ch=(char) (Integer.parseInt(_rightAnswer.trim())+64);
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
	
	public void setTitle(TextView title) {
		this.title = title;
	}
	
	public GridView getSelects() {
		return selects;
	}
	
	public void setSelects(GridView selects) {
		this.selects = selects;
	}
	
	public Type4Or5Or17Adapter getType4Or5Adapter() {
		return type4Or5Adapter;
	}
	
	/**
	 * (设置)
	 * @param adapter the adapter to set
	 */
	public void setType4Or5Adapter(Type4Or5Or17Adapter adapter) {
		// The adapter is stored and bound to the grid together. A grid set later through
		// setSelects does not get it.
		this.type4Or5Adapter = adapter;
		this.selects.setAdapter(adapter);
	}
	
	/**
	 * (取值)
	 * @return the playVoice
	 */
	public ImageButton getPlayVoice() {
		return playVoice;
	}
	
	/**
	 * (设置)
	 * @param playVoice the playVoice to set
	 */
	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}
	
	/**
	 * (取值)
	 * @return the voiceTimes
	 */
	public TextView getVoiceTimes() {
		return voiceTimes;
	}
	
	/**
	 * (设置)
	 * @param voiceTimes the voiceTimes to set
	 */
	public void setVoiceTimes(TextView voiceTimes) {
		this.voiceTimes = voiceTimes;
	}
	
	/**
	 * (取值)
	 * @return the voiceFinish
	 */
	public ImageView getVoiceFinish() {
		return voiceFinish;
	}
	
	/**
	 * (设置)
	 * @param voiceFinish the voiceFinish to set
	 */
	public void setVoiceFinish(ImageView voiceFinish) {
		this.voiceFinish = voiceFinish;
	}
}
