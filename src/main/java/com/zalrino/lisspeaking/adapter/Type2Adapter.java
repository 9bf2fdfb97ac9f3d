/*
 * Lists sentences, each with a score label, for a list of questions. Each row sets the sentence
 * text, a white or black colour from the question's colour flag, and whether the score label
 * shows; the score text comes from the first source that has one: a one-time score, the stored
 * answer, or the latest operate record.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;

public class Type2Adapter extends LisSpeakingBaseAdapter {

	private List<Question> contents;
	private Context context;
	private LayoutInflater mInflater;

	public Type2Adapter(Context context, List<Question> contents) {
		this.context = context;
		this.contents = contents;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Asks attached views both to refresh and to invalidate after the caller has changed the list.
	 */
	public void updateList(){  
		notifyDataSetChanged();  
		notifyDataSetInvalidated();  
	}  
	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; every position reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder = null;
		if(convertView == null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_type2, null);
			hoder.sentence = (TextView) convertView.findViewById(R.id.textView_sentence);
			hoder.score = (TextView) convertView.findViewById(R.id.textView_score);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		hoder.sentence.setText(contents.get(position).getQuestionsContent());
		if(contents.get(position).isTextColor()){
			hoder.sentence.setTextColor(Color.WHITE);
		}else{
			hoder.sentence.setTextColor(Color.BLACK);
		}
		if(contents.get(position).isDisplayScore()){
			hoder.score.setVisibility(View.VISIBLE);
		}else{
			hoder.score.setVisibility(View.GONE);
		}
		//答案解析页面
		if(contents.get(position).getOnceTimeScore() >= 0){
			hoder.score.setText((int)contents.get(position).getOnceTimeScore()+"分");
			QuestionUtil.scoreSetTextColor(context, hoder.score, contents.get(position).getOnceTimeScore());
		//考试初始化页面，已答显示得分
		}else if(contents.get(position).getStuAnswer() != null){
			hoder.score.setText((int)contents.get(position).getStuAnswer().getStuScore()+"分");
			QuestionUtil.scoreSetTextColor(context, hoder.score, contents.get(position).getStuAnswer().getStuScore());
		//单元初始化页面，之前有答案，以最新一道题的操作记录显示
		}else if(contents.get(position).getOperateRecordList() != null 
				&& contents.get(position).getOperateRecordList().size() >0){
			int stuScore = (int)QuestionUtil.getLastestOperateRecord(contents.get(position).getOperateRecordList()).getStuScore();
			hoder.score.setText(stuScore+"分");
			QuestionUtil.scoreSetTextColor(context, hoder.score, stuScore);
		}else{
			// With no score source the label is emptied, so a reused row does not keep another
			// question's score.
			hoder.score.setText("");
		}
		return convertView;
	}
	private class ViewHolder{
		public TextView sentence,score;
	}
}
