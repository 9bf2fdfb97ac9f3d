/*
 * Shows each sub-question of one fill-in question as a row with a number, an answer box, a
 * right/wrong mark and the correct answer, and writes every edit back into that sub-question as an
 * AnswerRecord. getView binds a row from the sub-question's stored answer and the page mode (type,
 * isSubmit, userAnsEnabled), then attaches a new MyTextWatcher that scores the text on each
 * change. DateDiff is shared timing state: focus changes and each saved edit restart it, and the
 * watcher adds the minutes since then to the answer's running time. When type is 1 and nothing is
 * submitted, losing focus posts the current record to the handler.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.util.AllCapTransformationMethod;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.QuesEditText;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.ArrayList;
import java.util.List;

public class Type21Or23Adapter extends LisSpeakingBaseAdapter {
	private final String TAG = "Type21Or23Adapter";
	private LayoutInflater mInflater;
	private Question question;
	/**
	 * Replaced in the constructor by the question's own sub-question list, so records set on these
	 * items land on the question passed in.
	 */
	private List<Question> subs = new ArrayList<Question>();
	private Context context;
	private Handler handler;
	private int type = 0;//0代表答案解析页面；1代表模拟测试答题页面
	private int isSubmit = 0;// 0代表保存答案；1代表提交答案（用于作业答题页面）
	private boolean userAnsEnabled = true;//true代表可以编辑用户答案
	public Type21Or23Adapter(Question question, Context context, Handler handler, int type, int isSubmit){
		this.question = question;
		subs = question.getSubQuestions();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.isSubmit = isSubmit;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return subs.size();
	}
	@Override
	public Object getItem(int position) {
		return subs.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; every position reports 0.
		return 0;
	}
	/**
	 * Re-binds all rows so every answer box takes the new enabled state.
	 */
	public void setUserAnswerEnabled(boolean enabled){
		this.userAnsEnabled = enabled;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder = null;
		if(convertView == null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_text4, null);
			hoder.index = (TextView) convertView.findViewById(R.id.textView_index);
			hoder.userAnswer = (QuesEditText) convertView.findViewById(R.id.editText_user_answer);
			hoder.judge = (ImageView) convertView.findViewById(R.id.imageView_judge);
			hoder.rightAnswer = (TextView) convertView.findViewById(R.id.textView_right_answer);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		// Called before setText below, so that filling the box from stored data is not taken as
		// typing by a watcher from an earlier binding of this reused row.
		hoder.userAnswer.removeTextChangedListener(); // 先删除已经存在的监听
		hoder.userAnswer.setEnabled(userAnsEnabled);
		
		hoder.index.setText("("+(position+1)+")");
		// 对英单词答案用户答案的输入做处理。21阅读首字母填空，不需做处理；23单词听音写短文，是英文字母，需转大写、限制1个字母
		if(question.getQuestionType().trim().equals(QuestionTypes.T023.toString())){
			hoder.userAnswer.setSingleLine();
			hoder.userAnswer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
			hoder.userAnswer.setTransformationMethod(new AllCapTransformationMethod());
		}
		
		// A stored answer is restored with the cursor at its end; otherwise the box is cleared so
		// a reused row shows nothing from another position.
		if(subs.get(position).getStuAnswer() != null){
			hoder.userAnswer.setText(subs.get(position).getStuAnswer().getAnswer());
			hoder.userAnswer.setSelection(hoder.userAnswer.getText().length());
			// With a parent answer present, marks show on the analysis page (type 0) or after
			// submission (type 1, isSubmit 1); without one, only after submission. A match
			// compares trimmed text with the first entry of the answer list, e.g. " b" against "b"
			// counts as right and hides the correct answer.
			if(question.getStuAnswer() != null){
				if(type == 0 || (type == 1 && isSubmit == 1)){// 答案解析页面，显示对错、正确答案
					hoder.judge.setVisibility(View.VISIBLE);
					if(subs.get(position).getStuAnswer().getAnswer().trim(
							).equals(subs.get(position).getAnswerList().get(0).getAnswer().trim())){
						hoder.judge.setBackgroundResource(R.drawable.right);
						hoder.rightAnswer.setVisibility(View.INVISIBLE);
					}else{
						hoder.judge.setBackgroundResource(R.drawable.wrong);
						hoder.rightAnswer.setVisibility(View.VISIBLE);
						hoder.rightAnswer.setText(subs.get(position).getAnswerList().get(0).getAnswer().trim());
					}
				}
			}else{
				if(type == 1 && isSubmit == 1){// 模拟测试页面，点击提交按钮，再显示对错、正确答案
					hoder.judge.setVisibility(View.VISIBLE);
					if(subs.get(position).getStuAnswer().getAnswer().trim(
							).equals(subs.get(position).getAnswerList().get(0).getAnswer().trim())){
						hoder.judge.setBackgroundResource(R.drawable.right);
						hoder.rightAnswer.setVisibility(View.INVISIBLE);
					}else{
						hoder.judge.setBackgroundResource(R.drawable.wrong);
						hoder.rightAnswer.setVisibility(View.VISIBLE);
						hoder.rightAnswer.setText(subs.get(position).getAnswerList().get(0).getAnswer().trim());
					}
				}
			}
		}else{
			hoder.userAnswer.setText("");
			// An empty answer is marked wrong in the same cases, and the first listed answer is
			// shown.
			if(question.getStuAnswer() != null){
				if(type == 0 || (type == 1 && isSubmit == 1)){// 答案解析页面时默认错误。
					hoder.judge.setVisibility(View.VISIBLE);
					hoder.judge.setBackgroundResource(R.drawable.wrong);
					hoder.rightAnswer.setVisibility(View.VISIBLE);
					hoder.rightAnswer.setText(subs.get(position).getAnswerList().get(0).getAnswer().trim());
				}
			}else{
				if(type == 1 && isSubmit == 1){//模拟测试页面，点击提交按钮，没答作为错误处理。
					hoder.judge.setVisibility(View.VISIBLE);
					hoder.judge.setBackgroundResource(R.drawable.wrong);
					hoder.rightAnswer.setVisibility(View.VISIBLE);
					hoder.rightAnswer.setText(subs.get(position).getAnswerList().get(0).getAnswer().trim());
				}
			}
		}
		hoder.userAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The timer restarts both on gaining and on losing focus, so time spent outside
				// the box is not added to the answer.
				DateDiff.setStartTime();
				if(hasFocus){
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					// Only an answer that already has a record is posted; the message object is
					// that sub-question's AnswerRecord.
					if(type == 1 && isSubmit == 0 && subs.get(position).getStuAnswer() != null){//模拟测试页面未提交时，失去焦点静默保存答案
						Log.e("静默保存答案", "静默保存答案");
						Message msg = new Message();
						msg.what = 17895720;
						msg.obj = subs.get(position).getStuAnswer();
						handler.sendMessage(msg);
					}
				}
			}
		});
		hoder.userAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Makes the box focusable before asking for focus, which in turn fires the focus
				// listener above.
				v.setFocusable(true);   
				v.setFocusableInTouchMode(true);   
				v.requestFocus();   	
			}
		});
		//手动修改了EditText，文本发生变化时，将最近的修改同步到数据集
		hoder.userAnswer.addTextChangedListener(new MyTextWatcher(hoder.userAnswer, subs.get(position)));
		return convertView;
	}
	/**
	 * Bound to one box and one sub-question; each binding of a row creates a new watcher for the
	 * current position.
	 */
	private class MyTextWatcher implements TextWatcher{

		private QuesEditText editText;
		/**
		 * The text as last seen by onTextChanged, read in afterTextChanged to look for doubled
		 * spaces.
		 */
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;
		private Question sub;
		public MyTextWatcher(QuesEditText editText, Question sub){
			this.editText = editText;
			this.sub = sub;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionEnd = s.length();
			selectionStart = editText.getSelectionStart();
			// Removes the character before the cursor when it is a space next to another space,
			// either just before or just after it. Example: "a  " with the cursor at 3 has spaces
			// at 1 and 2, so index 2 is deleted, leaving "a "; "a  b" with the cursor at 2 deletes
			// index 1.
			if(selectionStart >= 2){
				if((temp.charAt(selectionStart - 1) == ' ' && temp.charAt(selectionStart - 1) == temp.charAt(selectionStart - 2)) // 连续输入两个或以上的空格
						|| 
					 selectionStart < selectionEnd && temp.charAt(selectionStart - 1) == ' ' 
								&& temp.charAt(selectionStart - 1) == temp.charAt(selectionStart)){ //光标处连续两个空格
					
					s.delete(selectionStart - 1, selectionStart);
					// The cursor position is kept across setText and restored after it.
					int tempSelection = selectionStart;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}	
			}
			// 用户操作编辑框时，动态保存答案
			if(s != null){
				String userAns = s.toString().trim();
				Log.e(TAG, "userAns: "+userAns);
				// 对英单词答案用户答案的输入做处理，转大写。21阅读首字母填空，不需做处理；23单词听音写短文，是英文字母，需转大写
				if(!userAns.equals("") && question.getQuestionType().trim().equals(QuestionTypes.T023.toString())){
					userAns = userAns.toUpperCase();
				}
				// Full marks are the sub-question's score on an exact match with the trimmed first
				// answer, otherwise 0; the stars follow from that score.
				float score = 0.0F;
				if(userAns.equals(sub.getAnswerList().get(0).getAnswer().trim())){
					score = sub.getScore();
				}
				// 计算星星数
				int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
				Log.e(TAG, "stars: "+stars);
				// 累计记录用户答题时间
				float answerTime = DateDiff.getMinutes();
				if(sub.getStuAnswer() != null){
					answerTime += sub.getStuAnswer().getAnswerTimes();
				}
				
				AnswerRecord ar = new AnswerRecord(sub.getQuestionID(), userAns, 
						score, sub.getScore(), stars, answerTime);
				// Each edit replaces the sub-question's record, so it holds the latest text and
				// score.
				sub.setStuAnswer(ar);
				DateDiff.setStartTime();
			}
		}
		
	}
	private class ViewHolder{
		TextView index;
		QuesEditText userAnswer;
		ImageView judge;
		TextView rightAnswer;
	}
}
