/*
 * Builds the on-screen item for one type-25 question. It inflates a layout, looks up its views
 * once, and exposes them through getters so other code can fill them. The constructor stores the
 * context and creates an image loader before initialize() runs. initialize() registers the result
 * bar, evaluation icon and score text with the base holder, then hides the listening controls and
 * the result bar. setVoiceVisibility, setResultVisibility and setResultDisplay reveal those parts
 * later. setAdapter both stores the adapter and attaches it to the options list, which keeps
 * getAdapter in step with what the list shows.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.Type19Or25ItemAdapter;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;

/** View holder for question type 25 */
public class QuesType25Holder extends QuesBaseHolder {
	/** layout inflation:布局填充器 */
	private LayoutInflater inflater;
	/** image loader */
	private BitmapUtils utils;
	
	/** container of play voice */
	private ImageButton playVoice;
	/** voice times */
	private TextView voiceTimes;
	/** voice finish */
	private ImageView voiceFinish;
	/** content */
	private WebView content;
	/** options */
	private ListView questions;
	
	/** adapter */
	private Type19Or25ItemAdapter adapter;
	
	/** container of confirm button */
	private Button confirm;
	
	public QuesType25Holder(Context _context) {
		// initialize() inflates with this inflater, so it must be set before initialize() is
		// called.
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(_context);
		utils = new BitmapUtils(_context);
		initialize();
	}
	
	/**
	 * Initialize components
	 */
	private void initialize() {
		// The layout is inflated with a null parent, so its root layout parameters take effect
		// only once the container is added to a parent view.
		setContainer(inflater.inflate(R.layout.item_homework_type25, null));
		
		// setResultVisibility(false) at the end of this method reads getResult(), so the result
		// bar must be registered with the base holder first.
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
		content = (WebView) getContainer().findViewById(R.id.webView_content);
		// Scripts in the question content loaded into this WebView only run because JavaScript is
		// enabled here.
		content.getSettings().setJavaScriptEnabled(true);
		// 透明背景
		content.setBackgroundColor(Color.TRANSPARENT);
		// 透明背景
		content.getBackground().setAlpha(0);
		
		questions = (ListView) getContainer().findViewById(R.id.listView_questions);
		
		confirm = (Button) getContainer().findViewById(R.id.button_confirm);
		
		// 听力部分不显示
		playVoice.setVisibility(View.GONE);
		// Only the play button can be shown again through setVoiceVisibility; these two views can
		// only be reached through their getters.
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
		if(_visiable) {
			playVoice.setVisibility(View.VISIBLE);
		} else {
			// GONE also removes the button's space from the layout, unlike INVISIBLE.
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
	 * Set display of result bar, and right score
	 * @param _score
	 */
	public void setResultDisplay(float _score) {
		getResult().setVisibility(View.VISIBLE);
		// The cast truncates toward zero, so a score of 87.9 shows as "87分".
		getScore().setText(((int)_score) + "分");
		// INVISIBLE keeps the icon's space, so the score text stays in place.
		getEvaluate().setVisibility(View.INVISIBLE);
	}
	
	/** get/set functions */
	public WebView getContent() {
		return content;
	}
	
	public void setContent(WebView content) {
		// Replacing the field does not swap the view in the layout; setContentVisibility then acts
		// on the replacement.
		this.content = content;
	}
	
	public ListView getQuestions() {
		return questions;
	}
	
	public void setQuestions(ListView questions) {
		this.questions = questions;
	}
	
	public TextView getVoiceTimes() {
		return voiceTimes;
	}
	
	public void setVoiceTimes(TextView voiceTimes) {
		this.voiceTimes = voiceTimes;
	}
	
	public ImageView getVoiceFinish() {
		return voiceFinish;
	}
	
	public void setVoiceFinish(ImageView voiceFinish) {
		this.voiceFinish = voiceFinish;
	}
	
	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}
	
	public Button getConfirm() {
		return confirm;
	}
	
	public void setConfirm(Button confirm) {
		this.confirm = confirm;
	}
	
	public void setContentVisibility(boolean _visiable) {
		if(_visiable) {
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}
	}
	
	public Type19Or25ItemAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * (设置)
	 * @param adapter the adapter to set
	 */
	public void setAdapter(Type19Or25ItemAdapter adapter) {
		this.adapter = adapter;
		// The adapter goes to whatever list the field holds now, including one passed earlier to
		// setQuestions.
		questions.setAdapter(adapter);
	}
}
