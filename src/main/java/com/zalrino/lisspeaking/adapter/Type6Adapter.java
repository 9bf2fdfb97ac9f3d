/*
 * Shows the sub-questions of one choice question as rows of up to four text options, lets the user
 * pick one per row, and scores it. A click writes an AnswerRecord into that sub-question and
 * redraws; answered rows are drawn locked, with the pick in red and the right option in white.
 * When the last sub-question gets an answer, the parent question receives a combined record whose
 * answer is the picked letters in order and whose score is the sum of the sub scores; with type 1
 * the holder shows that total and the handler receives the list of sub records.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.QuesType6Holder;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class Type6Adapter extends LisSpeakingBaseAdapter{
	private LayoutInflater mInflater;
	private Question question;
	private List<Question> subs;
	private Context context;
	private BitmapUtils utils;
	private int select = -1;
	private Handler handler;
	/**
	 * Shows the total once every sub-question is answered, and only when type is 1.
	 */
	private QuesType6Holder type6Holder;
	private int type = 0;//0代表答案解析页面；1代表模拟测试答题页面
	public Type6Adapter(Context context, Question question, Handler handler, QuesType6Holder type6Holder, int type){
		this.context = context;
		this.question = question;
		this.subs = question.getSubQuestions();
		this.handler = handler;
		this.type6Holder = type6Holder;
		this.type = type;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		utils = new BitmapUtils(context);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder = null;
		if(convertView == null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_select_text2, null);
			hoder.index = (TextView) convertView.findViewById(R.id.textView_index);
			hoder.subSelects[0] = (TextView) convertView.findViewById(R.id.textView_A);
			hoder.subSelects[1] = (TextView) convertView.findViewById(R.id.textView_B);
			hoder.subSelects[2] = (TextView) convertView.findViewById(R.id.textView_C);
			hoder.subSelects[3] = (TextView) convertView.findViewById(R.id.textView_D);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		
		hoder.index.setText("("+(position+1)+")");
		// A recycled row may come from another sub-question: every slot starts hidden, enabled
		// and in the plain colour.
		for(int i=0;i<hoder.subSelects.length;i++){
			hoder.subSelects[i].setVisibility(View.GONE);
			hoder.subSelects[i].setEnabled(true);
			hoder.subSelects[i].setTextColor(context.getResources().getColorStateList(R.color.option_text));
		}
		//选项
		for(int i=0;i<subs.get(position).getSelectList().size();i++){
			final Selection selection = subs.get(position).getSelectList().get(i);
			hoder.subSelects[i].setText((char)(selection.getSort()+64)+"、"+selection.getSelectItem()+"");
			hoder.subSelects[i].setVisibility(View.VISIBLE);
			//保存的选中答案
			if(subs.get(position).getStuAnswer() != null){
				hoder.subSelects[i].setEnabled(false);
				//学生答案改为红色
				if(subs.get(position).getStuAnswer().getAnswer().equals(selection.getSort()+"")){
					hoder.subSelects[i].setTextColor(Color.RED);
				}
				//正确选项为白色
				if(selection.isIsAnswer()){
					hoder.subSelects[i].setTextColor(Color.WHITE);
				}
			}
			//选择操作
			final ViewHolder holder = hoder;
			hoder.subSelects[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//选择后禁用所有选项
					for(int i=0;i<holder.subSelects.length;i++){
						holder.subSelects[i].setEnabled(false);
					}
					float score = 0.0F;
					//是否选中正确答案
					if(selection.isIsAnswer()){  
						//得分
						score = subs.get(position).getScore();
					}
					// 计算星星数
					int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
					Log.e("Type6Adapter", "stars: "+stars);
					
					// The answer is stored as the sort number in text form, which getUserAnswer
					// later parses back into a letter; the time is DateDiff's minutes, and the
					// timer is not restarted here.
					AnswerRecord subAr = new AnswerRecord(subs.get(position).getQuestionID(), 
							selection.getSort()+"", score, subs.get(position).getScore(),
							stars, DateDiff.getMinutes());
					
					subs.get(position).setStuAnswer(subAr);
					// The redraw draws this row locked and coloured from the new record.
					notifyDataSetChanged();
					//是否答完所有小题
					int finish = 0;
					// Counts answered sub-questions; the parent answer is built only when every
					// one has a record.
					for(int j=0;j<subs.size();j++){
						if(subs.get(j).getStuAnswer() != null){
							finish ++ ;
						}
					}
					//答完
					if(finish == subs.size()){
						List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
						//题干的用户答案
						String userAns = getUserAnswer(subs);
						//小题的正确答案
						getSubSelectsRightAnswer(subs);
						//题干用户得分
						float totalScore = 0;
						for(int i=0;i<subs.size();i++){
							totalScore += subs.get(i).getStuAnswer().getStuScore();
							answerRecords.add(subs.get(i).getStuAnswer());
						}
						// 保存大题的答案。
						AnswerRecord ar = new AnswerRecord(question.getQuestionID(), userAns, 
								totalScore, question.getScore(), 0, DateDiff.getMinutes());
						question.setStuAnswer(ar);
						if(type == 1){
							type6Holder.setResultDisplay(totalScore);
							Message msg = new Message();
							msg.what = 17895720;
							msg.obj = answerRecords;
							handler.sendMessage(msg);
						}
						
					}
				}
				
			});
		}
		return convertView;
	}
	
	/**
	 * Turns each stored sort number into a letter in sub-question order, e.g. answers "1", "3",
	 * "2" give "ACB"; each sub-question needs a numeric stored answer, as the click listener
	 * writes.
	 */
	private String getUserAnswer(List<Question> subs){
		String userAnswer = "";
		for(int i=0;i<subs.size();i++){
			userAnswer += (char)(Integer.parseInt(subs.get(i).getStuAnswer().getAnswer())+64);
		}
		return userAnswer;
	}
	private String getSubSelectsRightAnswer(List<Question> subs){
		String rightAnswer = "";
		for(int i=0;i<subs.size();i++){
			for(int j=0;j<subs.get(i).getSelectList().size();j++){
				if(subs.get(i).getSelectList().get(j).isIsAnswer()){
					rightAnswer += (char)(subs.get(i).getSelectList().get(j).getSort()+64);
					break;
				}
			}
		}
		return rightAnswer;
	}
	private class ViewHolder {
		TextView index;
		/**
		 * Four slots, bound to the A to D views of the row layout.
		 */
		TextView[] subSelects = new TextView[4];
	}
}
