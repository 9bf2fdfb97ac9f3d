/*
 * Inflates the ordering page once, hides the voice counters, input hint and result bar, and keeps
 * the number slots as a Button array. initializeNumberList creates one blank slot per sub-question
 * and must run before any other number method, since numberButtons stays null until then. Slots
 * are then filled either from a map of slot to option number or from a list indexed by slot. At
 * the end, setResultDisplay reveals the result. The options grid gets its adapter through
 * setAdapter.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.Type12Or22Adapter;
import com.zalrino.percent.support.PercentLinearLayout;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;
import java.util.Map;

/**
 * Holder for a type-12 item: a grid of pictures to put in order, a strip of number slots, a
 * confirm hint, a voice button and a result panel.
 */
public class QuesType12Holder extends QuesBaseHolder {
	private LayoutInflater inflater;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private ImageButton playVoice;
	private TextView inputTips;
	private PercentLinearLayout numberList;
	private GridView selects;
	private Button[] numberButtons;

	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public QuesType12Holder(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setContext(context);
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		this.setContainer(inflater.inflate(R.layout.item_homework_type12, null));
		this.setResult((RelativeLayout) this.getContainer().findViewById(R.id.relativeLayout_result));
		this.setEvaluate((ImageView) this.getContainer().findViewById(R.id.imageView_right_or_wrong));
		this.setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) this.getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) this.getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) this.getContainer().findViewById(R.id.imageView_voice_times_finish);
		selects = (GridView) this.getContainer().findViewById(R.id.gridView_selects);
		numberList = (PercentLinearLayout) this.getContainer().findViewById(R.id.percentLinearLayout_number_list);
		inputTips = (TextView) this.getContainer().findViewById(R.id.textView_input_tips);
		// 听力次数不显示
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		this.setInputTipsVisibility(false);
		this.setResultVisibility(false);
	}

	/**
	 * 设置提示是否可见
	 * @param visibility 设置是否可见
	 */
	public void setInputTipsVisibility(boolean visibility) {
		// GONE rather than INVISIBLE, so the hint takes no space when hidden.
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
	 * 初始化序号列表：每个子题一个空白序号按钮
	 * @param count 子题个数
	 */
	public void initializeNumberList(int count) {
		// Each call appends new slots to numberList, while numberButtons tracks only the buttons
		// from the latest call.
		numberButtons = new Button[count];
		for (int i = 0; i < count; i++) {
			// Example: count 3 gives three blank buttons at indices 0 to 2, added in that order.
			View view = inflater.inflate(R.layout.item_homework_number_list, null);
			numberButtons[i] = (Button) view.findViewById(R.id.button_number);
			numberButtons[i].setText("");
			numberList.addView(view);
		}
	}

	/**
	 * 设置序号列表的按钮不可用
	 */
	public void setNumberButtonsDisabled() {
		for (int i = 0; i < numberButtons.length; i++) {
			numberButtons[i].setEnabled(false);
		}
	}

	/**
	 * 设置序号按钮的显示
	 * @param map 序号格子(从1开始) → 选项序号
	 * @param enabled 按钮是否可用
	 */
	public void setNumberButtonsDisplay(Map<Integer, Integer> map, boolean enabled) {
		// A slot with no number stays blank, so the number-button listener skips it.
		for (int i = 0; i < numberButtons.length; i++) {
			// Map keys are 1-based slots, so slot i+1 fills button i; e.g. {1→3, 2→1} with three
			// buttons shows "3", "1" and a blank.
			if (map.get(i + 1) != null) {
				numberButtons[i].setText("" + map.get(i + 1));
			} else {
				numberButtons[i].setText("");
			}
			// The enabled state is applied to every slot, filled or blank.
			numberButtons[i].setEnabled(enabled);
		}
	}

	/**
	 * 根据选择的序号来改变格子的值
	 * @param list 每个格子的选项序号，-1 为空格子
	 */
	public void refreshNumberList(List<Integer> list) {
		// Walks the list, not the buttons, so the list must hold at most as many entries as there
		// are slots; buttons beyond its end keep their text. Example: [2, -1] shows "2" then a
		// blank.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != -1) {
				numberButtons[i].setText("" + list.get(i));
			} else {
				numberButtons[i].setText("");
			}
		}
	}

	/**
	 * 设置答案显示
	 * @param score 分数
	 * @param rightAnswer 正确答案（序号串）
	 * @param type 为 1 时显示分数
	 */
	@SuppressWarnings("deprecation")
	public void setResultDisplay(float score, String rightAnswer, int type) {
		this.setResultVisibility(true);
		// Only a positive score counts as right; type 1 shows truncated points, e.g. 3.9 shows
		// "3分", otherwise "正确".
		if (score > 0) {
			if (type == 1) {
				this.getScore().setText((int) score + "分");
			} else {
				this.getScore().setText("正确");
			}
			this.getEvaluate().setBackgroundResource(R.drawable.right);
		} else {
			// rightAnswer is shown exactly as given, with no conversion.
			this.getScore().setText("正确答案：" + rightAnswer);
			this.getEvaluate().setBackgroundResource(R.drawable.wrong);
			this.getScore().setTextColor(this.getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		this.getEvaluate().setVisibility(View.VISIBLE);
	}

	public GridView getSelects() {
		return selects;
	}

	public Button[] getNumberButtons() {
		return numberButtons;
	}

	public TextView getInputTips() {
		return inputTips;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	/**
	 * Binds straight to the grid; this holder keeps no reference to the adapter.
	 */
	public void setAdapter(Type12Or22Adapter adapter) {
		this.selects.setAdapter(adapter);
	}
}
