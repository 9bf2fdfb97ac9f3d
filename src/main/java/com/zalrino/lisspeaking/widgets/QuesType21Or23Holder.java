/*
 * Builds the views of a homework item that shows HTML question content in a WebView above a
 * GridView of choices, with a confirm button, an optional voice button and a score panel. The
 * constructor inflates item_homework_type21or23. initialize resolves each child once and passes
 * the result panel, right/wrong image and score text to the base holder. The play-count views and
 * the result panel start hidden. Callers bind a Type21Or23Adapter with setAdapter, toggle the
 * content and voice views, and call setResultDisplay to show the score.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.Type21Or23Adapter;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;

public class QuesType21Or23Holder extends QuesBaseHolder {
	private LayoutInflater inflater;
	private WebView content;
	private GridView questions;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private ImageButton playVoice;
	private Button confirm;
	private BitmapUtils utils;
	private Type21Or23Adapter adapter;

	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public QuesType21Or23Holder(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		utils = new BitmapUtils(context);
		initialize();
	}
	
	

	/**
	 * 初始化
	 */
	private void initialize() {
		this.setContainer(inflater.inflate(R.layout.item_homework_type21or23, null));
		this.setResult((RelativeLayout) this.getContainer().findViewById(R.id.relativeLayout_result));
		this.setEvaluate((ImageView) this.getContainer().findViewById(R.id.imageView_right_or_wrong));
		this.setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) this.getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) this.getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) this.getContainer().findViewById(R.id.imageView_voice_times_finish);
		content = (WebView) this.getContainer().findViewById(
				R.id.webView_content);
		// JavaScript is enabled for whatever content is loaded later. The background is set
		// transparent and its drawable's alpha is zeroed, so the item's own background shows
		// through the WebView.
		content.getSettings().setJavaScriptEnabled(true);
		content.setBackgroundColor(Color.TRANSPARENT);
		content.getBackground().setAlpha(0);
		questions = (GridView) this.getContainer().findViewById(R.id.gridView_questions);
		confirm = (Button) this.getContainer().findViewById(R.id.button_confirm);
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		// Hidden directly on the view instead of through setResultVisibility; the result is the
		// same GONE state.
		this.getResult().setVisibility(View.GONE);
	}
	
	/**
	 * 设置题目内容是否可见
	 * @param visibility 是否显示内容
	 */
	public void setContentVisibility(boolean visibility) {
		if (visibility) {
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置声音按钮的显示
	 * @param visibility 是否显示声音
	 */
	public void setVoiceVisibility(boolean visibility) {
		if (visibility) {
			playVoice.setVisibility(View.VISIBLE);
		} else {
			playVoice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置答案是否可见
	 * @param visibility 是否显示
	 */
	public void setResultVisibility(boolean visibility) {
		if (visibility) {
			this.getResult().setVisibility(View.VISIBLE);
		} else {
			this.getResult().setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置答案显示
	 * @param score 分数
	 */
	public void setResultDisplay(float score) {
		// Unlike QuesType19Holder, this forces the score text visible and makes the right/wrong
		// image GONE, which frees its space. A score of 92.5 shows "92分".
		this.getResult().setVisibility(View.VISIBLE);
		this.getScore().setVisibility(View.VISIBLE);
		this.getScore().setText((int) score + "分");
		this.getEvaluate().setVisibility(View.GONE);
	}

	public WebView getContent() {
		return content;
	}

	public void setContent(WebView content) {
		this.content = content;
	}

	public GridView getQuestions() {
		return questions;
	}

	public void setQuestions(GridView questions) {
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

	public Type21Or23Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Type21Or23Adapter adapter) {
		this.adapter = adapter;
		// The adapter is bound to the GridView held at call time; a grid set with setQuestions
		// afterwards does not get this adapter.
		this.questions.setAdapter(adapter);
	}
}
