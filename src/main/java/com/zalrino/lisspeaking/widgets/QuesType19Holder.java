/*
 * Builds and holds the views of one homework item whose sub-questions are listed in a ListView,
 * with a confirm button and an optional voice button. The constructor gets a LayoutInflater from
 * the context and inflates item_homework_type19. initialize then looks each child up in that
 * container and passes the result panel, right/wrong image and score text to the base setters.
 * Callers bind a Type19Or25ItemAdapter with setAdapter, toggle the voice button and call
 * setResultDisplay once a score is known; the result panel starts hidden.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.Type19Or25ItemAdapter;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;

public class QuesType19Holder extends QuesBaseHolder {
	private LayoutInflater inflater;
	private ListView questions;
	private Button confirm;
	private BitmapUtils utils;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private ImageButton playVoice;
	private Type19Or25ItemAdapter adapter;

	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public QuesType19Holder(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		utils = new BitmapUtils(context);
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		// The layout is inflated with no parent, so it is not attached to anything here, and every
		// findViewById below depends on this container having been set first.
		this.setContainer(inflater.inflate(R.layout.item_homework_type19, null));
		this.setResult((RelativeLayout) this.getContainer().findViewById(R.id.relativeLayout_result));
		this.setEvaluate((ImageView) this.getContainer().findViewById(R.id.imageView_right_or_wrong));
		this.setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) this.getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) this.getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) this.getContainer().findViewById(R.id.imageView_voice_times_finish);
		questions = (ListView) this.getContainer().findViewById(R.id.listView_questions);
		confirm = (Button) this.getContainer().findViewById(R.id.button_confirm);
		// The play-count text and finished mark are hidden once here; no method in this class
		// shows them again, and the getters only expose them.
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		this.setResultVisibility(false);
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
		// Shows the panel directly rather than through setResultVisibility. The float is
		// truncated, so 87.9 displays as "87分", and the right/wrong image is made INVISIBLE, so it
		// still keeps its space in the layout.
		this.getResult().setVisibility(View.VISIBLE);
		this.getScore().setText((int) score + "分");
		this.getEvaluate().setVisibility(View.INVISIBLE);
	}
	
	public ListView getQuestions() {
		return questions;
	}

	public void setQuestions(ListView questions) {
		this.questions = questions;
	}

	public Button getConfirm() {
		return confirm;
	}

	public void setConfirm(Button confirm) {
		this.confirm = confirm;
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

	public Type19Or25ItemAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Type19Or25ItemAdapter adapter) {
		// Binds to whichever ListView the questions field holds at call time, so a view passed to
		// setQuestions earlier is the one that receives this adapter.
		this.adapter = adapter;
		this.questions.setAdapter(adapter);
	}
}
