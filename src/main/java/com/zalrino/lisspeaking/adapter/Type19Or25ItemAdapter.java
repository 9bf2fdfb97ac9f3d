/*
 * Binds each sub-question of one compound question to a list row, either as a grid of text options
 * (T006, T019, T024, T025) or as a pair of true/false image buttons (T026). A tap builds an
 * AnswerRecord from the chosen option's sort, the sub-question's score and the time from DateDiff,
 * and stores it on the sub-question. When type is 1 and isSubmit is 0, that record is also posted
 * to the handler. Whether rows show right/wrong marks and the correct option depends on whether
 * the parent question holds an answer, and on type and isSubmit.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.BorderImageView;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are locked against new answers when type is 0 and the parent has an answer, or when type is
 * 1 and isSubmit is 1.
 */
public class Type19Or25ItemAdapter extends LisSpeakingBaseAdapter {
	private static final String TAG = "Type19Or25ItemAdapter";
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this list with the parent question's own sub-question list.
	 */
	private List<Question> subs = new ArrayList<Question>();
	private Question question;
	private Context context;
	private Handler handler;
	/**
	 * Only the values 0 and 1 are tested; with 1, isSubmit decides whether taps are forwarded (0)
	 * or the row is marked and locked (1).
	 */
	private int type = 0;
	private int isSubmit;
	
	/**
	 * Applied only to the option grid of the text-choice rows; the T026 image buttons ignore it.
	 */
	private boolean userAnsEnabled = true;
	
	public Type19Or25ItemAdapter(Question question, Context context, Handler handler, int type, int isSubmit) {
		this.question = question;
		subs = question.getSubQuestions();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.isSubmit = isSubmit;
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	public void setUserAnswerEnabled(boolean enabled) {
		userAnsEnabled = enabled;
		// Redraws the rows so that each grid picks up the new enabled flag.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final Type19Or24Or25ViewHolder type6Holder;
		Type26ViewHolder type26Holder;
		
		// Computed on every bind, before the type switch, and captured by the grid's click
		// listener.
		final int correctSelect = QuestionUtil.getCorrectSelectSort(subs.get(position).getSelectList());
		// A type outside the listed cases returns convertView as it was passed in.
		switch (QuestionTypes.getType(question.getQuestionType().trim())) {
		case T006:
		case T019:
		case T024:
		case T025:
			if (convertView == null) {
				type6Holder = new Type19Or24Or25ViewHolder();
				// The T024 and T006 layout binds no title view, so their holder's title stays
				// null.
				if (question.getQuestionType().trim().equals(QuestionTypes.T024.toString()) || question.getQuestionType().trim().equals(QuestionTypes.T006.toString())) {
					convertView = mInflater.inflate(R.layout.item_listview_select_text5, null);
				} else {
					convertView = mInflater.inflate(R.layout.item_listview_select_text4, null);
					type6Holder.title = (TextView) convertView.findViewById(R.id.textView_title);
				}
				type6Holder.index = (TextView) convertView.findViewById(R.id.textView_index);
				type6Holder.judge = (ImageView) convertView.findViewById(R.id.imageView_judge);
				type6Holder.rightAnswer = (TextView) convertView.findViewById(R.id.textView_rightanswer);
				type6Holder.selects = (GridView) convertView.findViewById(R.id.gridView_selects);
				convertView.setTag(type6Holder);
			}else {
				type6Holder = (Type19Or24Or25ViewHolder) convertView.getTag();
			}
			// Only T019 and T025 holders have a title bound, so other types must not reach this
			// line.
			if (question.getQuestionType().trim().equals(QuestionTypes.T019.toString()) || question.getQuestionType().trim().equals(QuestionTypes.T025.toString())) {
				if(subs.get(position).getQuestionsContent()!=null){
					type6Holder.title.setText(subs.get(position).getQuestionsContent());
				}
			}
			// Recycled rows may still show the previous row's marks, so both are hidden here and
			// shown again only by the marking branches below.
			type6Holder.rightAnswer.setVisibility(View.GONE);
			type6Holder.judge.setVisibility(View.GONE);
			type6Holder.selects.setEnabled(userAnsEnabled);
			type6Holder.index.setText("("+(position+1)+")");
			// A fresh option adapter is built on every bind, so a selection lasts only until the
			// row is rebound.
			final Type19Or24Or25SelectAdapter type19Or24Or25SelectAdapter = new Type19Or24Or25SelectAdapter(subs.get(position), context);
			type6Holder.selects.setAdapter(type19Or24Or25SelectAdapter);
			type6Holder.selects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int optionPosition, long arg3) {
					// Ignores taps on locked rows, by the same rule that governs the marking
					// branches below.
					if(type==0 && question.getStuAnswer()!=null) return;
					if(type==1 && isSubmit==1) return;
					
					int userSelect= ((Selection)type19Or24Or25SelectAdapter.getItem(optionPosition)).getSort();
					type19Or24Or25SelectAdapter.setSelect(userSelect);
					float weightScore = 0;
					// Scoring is all or nothing: the full sub-question score for an exact sort
					// match, otherwise 0.
					if (userSelect==correctSelect) {
						weightScore = subs.get(position).getScore();
					}
					int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore,0);
					Log.e(TAG, "stars: " + stars);
					// Elapsed time is added to any earlier time on this sub-question, so 1.5 now
					// after 2.0 before stores 3.5.
					float time = DateDiff.getMinutes();
					if(subs.get(position).getStuAnswer() != null){
						time += subs.get(position).getStuAnswer().getAnswerTimes();
					}
					AnswerRecord ar = new AnswerRecord(subs.get(position).getQuestionID(), userSelect+"", weightScore, subs.get(position).getScore(),stars, time);
					subs.get(position).setStuAnswer(ar);
					// Restarting the timer makes the next answer count only time spent after this
					// one.
					DateDiff.setStartTime();
					// Only live mode before submission forwards the record; the handler receives
					// it as msg.obj.
					if(type==1 && isSubmit==0){
						Message msg = new Message();
						msg.what = 17895720;
						msg.obj = ar;
						handler.sendMessage(msg);
					}
				}
			});
			if (question.getStuAnswer() != null) {
				// A sub-question left blank after the parent was answered counts as wrong and
				// shows the correct letter.
				if(subs.get(position).getStuAnswer()==null){
					if (type==0 || (type==1&& isSubmit==1)) {
						type6Holder.judge.setVisibility(View.VISIBLE);
						// Adding 64 turns a 1-based sort into an ASCII capital, so 1 shows 'A' and
						// 3 shows 'C'.
						type6Holder.rightAnswer.setText((char)(correctSelect+64)+"");
						type6Holder.judge.setBackgroundResource(R.drawable.wrong);
						type6Holder.rightAnswer.setVisibility(View.VISIBLE);
					}
				}else {
					if (type==0) {
						Log.e(TAG, "subs "+position+": "+subs.get(position).getStuAnswer().toString());
						String userStr = subs.get(position).getStuAnswer().getAnswer().trim();
						// An empty stored answer leaves -1 as the selection and is compared
						// against correctSelect as such.
						int userAnswer = -1;
						if(!userStr.equals("")){
							userAnswer = Integer.parseInt(subs.get(position).getStuAnswer().getAnswer().trim());
						}
						type19Or24Or25SelectAdapter.setSelect(userAnswer);
						type6Holder.judge.setVisibility(View.VISIBLE);
						if(correctSelect != userAnswer){
							type6Holder.rightAnswer.setText((char)(correctSelect+64)+"");
							type6Holder.judge.setBackgroundResource(R.drawable.wrong);
							type6Holder.rightAnswer.setVisibility(View.VISIBLE);
						}else {
							type6Holder.judge.setBackgroundResource(R.drawable.right);
							type6Holder.rightAnswer.setVisibility(View.INVISIBLE);
						}
					}else if(isSubmit==1){
						Log.e(TAG, "subs "+position+": "+subs.get(position).getStuAnswer().toString());
						String userStr = subs.get(position).getStuAnswer().getAnswer().trim();
						int userAnswer = -1;
						if(!userStr.equals("")){
							userAnswer = Integer.parseInt(subs.get(position).getStuAnswer().getAnswer().trim());
						}
						type19Or24Or25SelectAdapter.setSelect(userAnswer);
						type6Holder.judge.setVisibility(View.VISIBLE);
						if(correctSelect != userAnswer){
							type6Holder.rightAnswer.setText((char)(correctSelect+64)+"");
							type6Holder.judge.setBackgroundResource(R.drawable.wrong);
							type6Holder.rightAnswer.setVisibility(View.VISIBLE);
						}else {
							type6Holder.judge.setBackgroundResource(R.drawable.right);
							type6Holder.rightAnswer.setVisibility(View.INVISIBLE);
						}
					}
				}
			}else {
				// With no parent answer and a submitted type-1 session, every row is marked wrong
				// with its correct letter.
				if (type==1 && isSubmit==1) {
					type6Holder.judge.setVisibility(View.VISIBLE);
					type6Holder.rightAnswer.setText((char)(correctSelect+64)+"");
					type6Holder.judge.setBackgroundResource(R.drawable.wrong);
					type6Holder.rightAnswer.setVisibility(View.VISIBLE);
				}
			}
			break;
			/** true/false items with two image choices **/
		case T026:
			if (convertView == null) {
				type26Holder = new Type26ViewHolder();
				convertView = mInflater.inflate(R.layout.item_listview_select_text6, null);
				type26Holder.index = (TextView) convertView.findViewById(R.id.textView_index);
				type26Holder.title = (TextView) convertView.findViewById(R.id.textView_title);
				type26Holder.judge = (ImageView)convertView.findViewById(R.id.imageView_judge);
				type26Holder.rightAns = (TextView) convertView.findViewById(R.id.textView_notfinish);
				type26Holder.selects[0] = (BorderImageView) convertView.findViewById(R.id.imageView_select1);
				type26Holder.selects[1] = (BorderImageView) convertView.findViewById(R.id.imageView_select2);
				convertView.setTag(type26Holder);
			}else {
				type26Holder = (Type26ViewHolder) convertView.getTag();
			}
			// The judge icon is hidden first so that a recycled row does not keep the previous
			// row's mark.
			type26Holder.judge.setVisibility(View.GONE);
			type26Holder.index.setText("("+(position+1)+")");
			type26Holder.title.setText(subs.get(position).getQuestionsContent());
			String userStr = "";
			if(subs.get(position).getStuAnswer() != null){
				userStr = subs.get(position).getStuAnswer().getAnswer().trim();
			}
			int userAnswer = -1;
			if(!userStr.equals("")){
				userAnswer = Integer.parseInt(userStr);
			}
			// Computed the same way as correctSelect above.
			int correctAns = QuestionUtil.getCorrectSelectSort(subs.get(position).getSelectList());
			
			// The rightAns view appears only for a blank sub-question, and only when marking is
			// allowed.
			if(question.getStuAnswer()!=null){
				type26Holder.rightAns.setVisibility(View.INVISIBLE);
				if(subs.get(position).getStuAnswer()!=null){
					if(type==0 || (type==1 && isSubmit==1)){
						type26Holder.judge.setVisibility(View.VISIBLE);
						if(userAnswer==correctAns){
							type26Holder.judge.setBackgroundResource(R.drawable.right);
						}else {
							type26Holder.judge.setBackgroundResource(R.drawable.wrong);
						}
					}
				}else {
					if(type==0 || (type==1 && isSubmit==1)){
						type26Holder.rightAns.setVisibility(View.VISIBLE);
					}
				}
			}else {
				type26Holder.rightAns.setVisibility(View.INVISIBLE);
				if (type==1 && isSubmit==1) {
					type26Holder.judge.setVisibility(View.VISIBLE);
					if(userAnswer==correctAns){
						type26Holder.judge.setBackgroundResource(R.drawable.right);
					}else {
						type26Holder.judge.setBackgroundResource(R.drawable.wrong);
					}
				}
			}
			// The holder has exactly two image slots, so a select list with more than two entries
			// would overflow the array.
			for (int i = 0; i < subs.get(position).getSelectList().size(); i++) {
				final boolean isAnswer = subs.get(position).getSelectList().get(i).isIsAnswer();
				final int sort = subs.get(position).getSelectList().get(i).getSort();
				// Option text "true", in any case, gets the right-styled button; every other text
				// gets the wrong-styled one.
				if(subs.get(position).getSelectList().get(i).getSelectItem().trim().equalsIgnoreCase("true")){
					type26Holder.selects[i].setBackgroundResource(R.drawable.button_judge_right);
					// The border is cleared first because views are recycled; a red border is
					// added back only on the correct option of a blank sub-question.
					type26Holder.selects[i].setBorder(0);
					if(subs.get(position).getStuAnswer()!=null){
						if(sort==userAnswer){
							type26Holder.selects[i].setBackgroundResource(R.drawable.judge_right_pressed);
						}
					}else {
						if (question.getStuAnswer()!=null && sort==correctAns) {
							if(type==0 || (type==1 && isSubmit==1))
								type26Holder.selects[i].setBorder(context.getResources().getColor(R.color.red));
						}
					}
				}else {
					type26Holder.selects[i].setBackgroundResource(R.drawable.button_judge_wrong);
					type26Holder.selects[i].setBorder(0);
					if(subs.get(position).getStuAnswer()!=null){
						if(sort==userAnswer){
							type26Holder.selects[i].setBackgroundResource(R.drawable.judge_wrong_pressed);
						}
					}else {
						if (question.getStuAnswer()!=null && sort==correctAns) {
							if(type==0 || (type==1 && isSubmit==1))
									type26Holder.selects[i].setBorder(context.getResources().getColor(R.color.red));
						}
					}
				}
				// Each listener captures its own option's isAnswer and sort, so the two buttons
				// score independently.
				type26Holder.selects[i].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if((type==0 && question.getStuAnswer()!=null)) return;
						if(type==1 && isSubmit==1) return;
						
						float score = 0;
						if (isAnswer) {
							score = 100;
						}
						// A correct pick on a sub-question worth 5 gives 100/100*5 = 5, and a
						// wrong pick gives 0.
						float weightScore = score/100f*subs.get(position).getScore();
						int stars = QuestionUtil.calculateStarsNum(subs.get(position).getQuestionType(), weightScore,1);
						Log.e(TAG, "stars: " + stars);
						float time = DateDiff.getMinutes();
						if(subs.get(position).getStuAnswer() != null){
							time += subs.get(position).getStuAnswer().getAnswerTimes();
						}
						AnswerRecord ar = new AnswerRecord(subs.get(position).getQuestionID(), sort+"", weightScore, subs.get(position).getScore(),stars, time);
						subs.get(position).setStuAnswer(ar);
						DateDiff.setStartTime();
						if(type==1 && isSubmit==0){
							Message msg = new Message();
							msg.what = 17895720;
							msg.obj = ar;
							handler.sendMessage(msg);
						}
						// The pressed backgrounds are drawn only during binding, so the list is
						// redrawn to show the new choice.
						notifyDataSetChanged();
					}
				});
			}
			break;
		}
		return convertView;
	}
	/**
	 * Caches the views of a text-choice row; title is set only for the T019/T025 layout.
	 */
	private class Type19Or24Or25ViewHolder{
		TextView index;
		TextView title;
		TextView rightAnswer;
		ImageView judge;
		GridView selects;
	}
	/**
	 * Caches the views of a true/false row, with one slot for each of the two image buttons.
	 */
	private class Type26ViewHolder{
		TextView index;
		TextView title;
		TextView rightAns;
		ImageView judge;
		BorderImageView[] selects = new BorderImageView[2];
		
		/**
		 * Disables both image buttons at once.
		 */
		public void setSelectsDisabled() {
			for (int i = 0; i < selects.length; i++) {
				selects[i].setEnabled(false);
			}
		}
		
		/**
		 * Here userSele is a 0-based slot index, not a sort; when b is true the chosen slot shows
		 * the pressed right style and the other the plain wrong style, and when b is false the
		 * chosen slot shows pressed wrong and the other plain right.
		 */
		public void setSelectDisplay(boolean b, int userSele) {
			for (int i = 0; i < selects.length; i++) {
				if(b){
					if (i==userSele) {
						selects[i].setBackgroundResource(R.drawable.judge_right_pressed);
					}else {
						selects[i].setBackgroundResource(R.drawable.button_judge_wrong);
					}
				}else {
					if (i==userSele) {
						selects[i].setBackgroundResource(R.drawable.judge_wrong_pressed);
					} else {
						selects[i].setBackgroundResource(R.drawable.button_judge_right);
					}
				}
			}
		}
	}
}
