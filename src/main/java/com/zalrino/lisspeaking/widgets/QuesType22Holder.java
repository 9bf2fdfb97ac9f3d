/*
 * Builds the views of a matching item: a row of numbered buttons, one per sub-question with its
 * title, above a GridView of selectable options, plus an input tip, an optional voice button and a
 * right/wrong result panel. The constructor inflates item_homework_type22, and initialize resolves
 * the fixed children. The number row is built later by initializeNumberList from the sub-question
 * list. The button array it creates is shared by setNumberButtonsDisabled, setNumberButtonsDisplay
 * and refreshNumberList, which index it in step with the lists they receive, so
 * initializeNumberList must run before any of them.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.Type12Or22Adapter;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.percent.support.PercentLinearLayout;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class QuesType22Holder extends QuesBaseHolder {
	private LayoutInflater inflater;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private ImageButton playVoice;
	private TextView inputTips;
	private PercentLinearLayout numberList;
	private GridView selects;
	private Button[] numberButtons;
	private TextView[] numberTitle;
	private BitmapUtils utils;
	private Type12Or22Adapter adapter;

	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public QuesType22Holder(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		utils = new BitmapUtils(context);
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		this.setContainer(inflater.inflate(R.layout.item_homework_type22, null));
		this.setResult((RelativeLayout) this.getContainer().findViewById(
				R.id.relativeLayout_result));
		this.setEvaluate((ImageView) this.getContainer().findViewById(
				R.id.imageView_right_or_wrong));
		this.setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) this.getContainer().findViewById(
				R.id.imageButton_voice);
		voiceTimes = (TextView) this.getContainer().findViewById(
				R.id.textView_voice_times);
		voiceFinish = (ImageView) this.getContainer().findViewById(
				R.id.imageView_voice_times_finish);
		selects = (GridView) this.getContainer().findViewById(
				R.id.gridView_selects);
		numberList = (PercentLinearLayout) this.getContainer().findViewById(
				R.id.percentLinearLayout_number_list);
		inputTips = (TextView) this.getContainer().findViewById(R.id.textView_input_tips);
		// The voice button, play-count views, input tip and result panel all start hidden; only
		// the voice button, tip and result panel have show methods here.
		playVoice.setVisibility(View.GONE);
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		this.setInputTipsVisibility(false);
		this.setResultVisibility(false);
	}
	
	/**
	 * 设置声音按钮的显示
	 * @param visibility 设置是否可见
	 */
	public void setVoiceVisibility(boolean visibility) {
		if (visibility) {
			playVoice.setVisibility(View.VISIBLE);
		} else {
			playVoice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置提示是否可见
	 * @param visibility 设置是否可见
	 */
	public void setInputTipsVisibility(boolean visibility) {
		if (visibility) {
			this.getInputTips().setVisibility(View.VISIBLE);
		} else {
			this.getInputTips().setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置答案是否可见
	 * @param visibility 设置是否可见
	 */
	public void setResultVisibility(boolean visibility) {
		if (visibility) {
			this.getResult().setVisibility(View.VISIBLE);
		} else {
			this.getResult().setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化序号列表
	 * @param subs 子题列表
	 */
	public void initializeNumberList(List<Question> subs) {
		// The three arrays share one length, subs.size(), so index i links a row view, its number
		// button and its title. An empty list yields empty arrays and no rows.
		View[] views = new View[subs.size()];
		numberButtons = new Button[subs.size()];
		numberTitle = new TextView[subs.size()];
		for (int i = 0; i < views.length; i++) {
			views[i] = inflater.inflate(R.layout.item_homework_number_list2,
					null);
			numberButtons[i] = (Button) views[i]
					.findViewById(R.id.button_number);
			numberTitle[i] = (TextView) views[i]
					.findViewById(R.id.textView_title);
			numberTitle[i].setVisibility(View.VISIBLE);
			numberTitle[i].setText(subs.get(i).getQuestionsContent().trim());
			// Titles longer than two lines are aligned top-left, once they have been laid out.
			final TextView title = numberTitle[i];
			title.post(new Runnable() {
				@Override
				public void run() {
					if (title.getLineCount() > 2) {
						title.setGravity(Gravity.TOP | Gravity.LEFT);
					}
				}
			});
			// Rows are appended to numberList, so a second call adds another set of rows while the
			// arrays keep only the newest buttons.
			numberList.addView(views[i]);
		}
		// numberList gets RelativeLayout params that are wrap-content wide, parent-high and
		// centred in the parent; these only take effect if its parent is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		numberList.setLayoutParams(layoutParams);
	}

	/**
	 * 设置序号列表的按钮不可用
	 */
	public void setNumberButtonsDisabled() {
		// Throws if numberButtons is still null, which is the case before initializeNumberList has
		// run.
		for (int i = 0; i < numberButtons.length; i++) {
			numberButtons[i].setEnabled(false);
		}
	}
	
	/**
	 * 设置序号按钮的显示
	 */
	public void setNumberButtonsDisplay(List<Integer> list, boolean enabled) {
		// The list must hold at least as many entries as there are buttons, and entry i becomes
		// button i's label, e.g. [2, 1] labels the buttons "2" and "1".
		for (int i = 0; i < numberButtons.length; i++) {
			numberButtons[i].setText("" + list.get(i));
			numberButtons[i].setEnabled(enabled);
		}
	}
	
	/**
	 * 根据选择的ID来进行改变序号的值
	 * @param list 选项索引
	 */
	public void refreshNumberList(List<Integer> list){
		// Walks the list rather than the buttons, so the list must not be longer than
		// numberButtons. A value of -1 marks an unassigned row and clears its label, e.g. [3, -1]
		// gives "3" and an empty button.
		for (int i = 0; i < list.size(); i ++){
			if (list.get(i) != -1){
				numberButtons[i].setText("" + list.get(i));
			}else{
				numberButtons[i].setText("");
			}
		}
	}
	
	/**
	 * 设置答案显示
	 * @param score 分数
	 * @param rightAnswer 正确答案
	 * @param type 为 1 时显示分数
	 */
	public void setResultDisplay(float score, String rightAnswer, int type) {
		this.setResultVisibility(true);
		// Any score above 0 counts as right: type 1 shows the truncated score, e.g. 4.0 as "4分",
		// and other types show "正确". A score of zero or below shows the correct answer and
		// recolours the score text.
		if (score > 0) {
			if (type == 1) {
				this.getScore().setText((int) score + "分");
			} else {
				this.getScore().setText("正确");
			}
			this.getEvaluate().setBackgroundResource(R.drawable.right);
		} else {
			this.getScore().setText("正确答案：" + rightAnswer);
			this.getEvaluate().setBackgroundResource(R.drawable.wrong);
			this.getScore().setTextColor(this.getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		this.getEvaluate().setVisibility(View.VISIBLE);
	}

	public GridView getSelects() {
		return selects;
	}

	public void setSelects(GridView selects) {
		this.selects = selects;
	}

	public Button[] getNumberButtons() {
		return numberButtons;
	}

	public void setNumberButtons(Button[] numberButtons) {
		this.numberButtons = numberButtons;
	}

	public TextView getInputTips() {
		return inputTips;
	}

	public void setInputTips(TextView inputTips) {
		this.inputTips = inputTips;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}

	public Type12Or22Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Type12Or22Adapter adapter) {
		this.adapter = adapter;
		// Binds to selects, the options grid, not to the number row.
		this.selects.setAdapter(adapter);
	}
}
