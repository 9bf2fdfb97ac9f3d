/*
 * Builds one pager page per part, each with its own row adapter over that part's Question objects.
 * Ticks are stored on the Question objects, not in the views. They therefore survive pages being
 * destroyed and rebuilt, and every page's start button sees the ticks of all parts. startExercise
 * walks every part in order, collects the ticked question IDs, starts the exercise screen and then
 * posts a message to the handler it was given.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.ExerciseActivity;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of ModuleActivity, one per part of the unit. Each page lists the part's questions with a
 * type icon and a tick box; "开始练习" opens ExerciseActivity in practice mode with the ticked
 * questions of every part, then sends 17895713 so ModuleActivity closes.
 */
public class MoudleAdapter extends PagerAdapter {

	private Context context;
	private Handler handler;
	/**
	 * The list and its Question objects are shared with the caller, so selection flags set here
	 * stay on those objects.
	 */
	private List<PartContent> contents;
	private String unitId;
	private String unitTitle;
	private LayoutInflater mInflater;

	/**
	 * context is the application context, so the start of ExerciseActivity needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public MoudleAdapter(Context context, Handler handler, List<PartContent> contents,
			String unitId, String unitTitle) {
		this.context = context;
		this.handler = handler;
		this.contents = contents;
		this.unitId = unitId;
		this.unitTitle = unitTitle;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the page is added to the container explicitly at the end
		// of this method.
		View page = mInflater.inflate(R.layout.item_moudle_page, container, false);
		TextView part = (TextView) page.findViewById(R.id.textView_part);
		ListView questions = (ListView) page.findViewById(R.id.listView_questions);
		Button start = (Button) page.findViewById(R.id.button_start);

		part.setText(contents.get(position).getPart());
		// A new row adapter is made for every instantiation. It reads isSelect on every bind, so a
		// rebuilt page shows the earlier ticks.
		final QuestionAdapter adapter = new QuestionAdapter(contents.get(position).getQuestions());
		questions.setAdapter(adapter);
		// A tap on a row ticks or unticks its question.
		questions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Question question = (Question) adapter.getItem(position);
				// The model is toggled and the list redrawn, so the CheckBox is always set from
				// isSelect rather than read back.
				question.setSelect(!question.isSelect());
				adapter.notifyDataSetChanged();
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startExercise();
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 开始练习：收集所有已勾选题目的ID，打开练习页面并关闭本页面
	 */
	private void startExercise() {
		// IDs follow part order, then row order within a part. Ticking row 2 of part 1 and row 0
		// of part 2 gives that row-2 ID first, then the row-0 ID.
		List<String> ids = new ArrayList<String>();
		for (PartContent content : contents) {
			for (Question question : content.getQuestions()) {
				if (question.isSelect()) {
					ids.add(question.getQuestionID());
				}
			}
		}
		// With nothing ticked the exercise is not started and the handler gets no message.
		if (ids.size() == 0) {
			Toast_Util.ToastString(context, "请先选择要练习的题目");
			return;
		}
		Intent intent = new Intent(context, ExerciseActivity.class);
		// Stored as a String[] extra built from the collected list.
		intent.putExtra("quesIds", ids.toArray(new String[ids.size()]));
		intent.putExtra("unitId", unitId);
		intent.putExtra("unit_title", unitTitle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Sent only after startActivity returns, so the exercise is already requested before the
		// handler reacts.
		handler.sendEmptyMessage(17895713);
	}

	/**
	 * Rows of one part: type icon, "N、title" and a tick box that mirrors Question.isSelect().
	 */
	private class QuestionAdapter extends BaseAdapter {

		private List<Question> questions;

		public QuestionAdapter(List<Question> questions) {
			this.questions = questions;
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hoder = null;
			if (convertView == null) {
				hoder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_moudle_question, null);
				hoder.type = (ImageView) convertView.findViewById(R.id.imageView_type);
				hoder.title = (TextView) convertView.findViewById(R.id.textView_question);
				hoder.select = (CheckBox) convertView.findViewById(R.id.checkBox_select);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHolder) convertView.getTag();
			}
			Question question = questions.get(position);
			// The type string is trimmed before QuestionUtil picks the icon from it.
			QuestionUtil.setPowerTypeIcon(hoder.type, question.getQuestionType().trim());
			// Numbering restarts at 1 on each page; the third row reads "3、" followed by its
			// trimmed title.
			hoder.title.setText((position + 1) + "、" + question.getTitle().trim());
			// Set on every bind, so a recycled row does not keep the tick of the question it
			// showed before.
			hoder.select.setChecked(question.isSelect());
			return convertView;
		}
	}

	/**
	 * Cached on each row view with setTag, so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		public ImageView type;
		public TextView title;
		public CheckBox select;
	}
}
