/*
 * Inflates the type-6 page once, hides the voice counters and result bar, and keeps references to
 * the picture, voice button, sub-question list and confirm button for callers. The sub-question
 * list gets its rows from a Type19Or25ItemAdapter set through setAdapter, which also keeps it for
 * getAdapter. Unlike the single-answer holders, the result here is one total score with no right
 * or wrong mark.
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

/**
 * Holder for a type-6 item: a picture, a voice button, a list of sub-questions with text options
 * and a confirm button.
 */
public class QuesType6Holder extends QuesBaseHolder {
	private LayoutInflater inflater;
	private ImageView pic;
	private ListView questions;
	private Button confirm;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private ImageButton playVoice;
	private Type19Or25ItemAdapter adapter;

	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public QuesType6Holder(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		this.setContainer(inflater.inflate(R.layout.item_homework_type6, null));
		this.setResult((RelativeLayout) this.getContainer().findViewById(R.id.relativeLayout_result));
		this.setEvaluate((ImageView) this.getContainer().findViewById(R.id.imageView_right_or_wrong));
		this.setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));
		pic = (ImageView) this.getContainer().findViewById(R.id.imageView_pic);
		playVoice = (ImageButton) this.getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) this.getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) this.getContainer().findViewById(R.id.imageView_voice_times_finish);
		questions = (ListView) this.getContainer().findViewById(R.id.listView_questions);
		// The confirm button is only looked up here; callers attach its click handling through
		// getConfirm().
		confirm = (Button) this.getContainer().findViewById(R.id.button_confirm);
		// 听力次数不显示
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		// The result bar stays hidden until setResultDisplay is called.
		this.setResultVisibility(false);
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
	 * 设置答案显示：总分
	 * @param score 分数
	 */
	public void setResultDisplay(float score) {
		// Example: a total of 7.5 shows "7分", as the cast drops the fraction.
		this.getResult().setVisibility(View.VISIBLE);
		this.getScore().setText((int) score + "分");
		// INVISIBLE rather than GONE, so the mark keeps its place in the result bar while hidden.
		this.getEvaluate().setVisibility(View.INVISIBLE);
	}

	public ImageView getPic() {
		return pic;
	}

	public Button getConfirm() {
		return confirm;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public Type19Or25ItemAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 保存适配器并绑定到子题列表
	 */
	public void setAdapter(Type19Or25ItemAdapter adapter) {
		// Stored before binding so getAdapter returns the adapter the list uses; getAdapter
		// returns null until this runs.
		this.adapter = adapter;
		this.questions.setAdapter(adapter);
	}
}
