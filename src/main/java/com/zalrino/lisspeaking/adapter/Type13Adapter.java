/*
 * Supplies the text grid for question type 13. Each cell is inflated once, its index and title
 * TextViews are cached in a ViewHolder on the view's tag, and both are rebound on every getView
 * call from the sub-question at that position. The list is held by reference, so getCount and the
 * cells follow the caller's list as it stands.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.Question;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;

/**
 * Grid adapter for the sub-questions of type 13: each cell shows the sub-question's sort number,
 * the number a tap writes into the slots, and its text.
 */
public class Type13Adapter extends LisSpeakingBaseAdapter {

	private List<Question> subs;
	private LayoutInflater mInflater;

	public Type13Adapter(Context context, List<Question> subs) {
		this.subs = subs;//子题列表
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder = null;
		// Inflation and findViewById run only for a new cell; recycled cells reuse the holder
		// taken from the tag.
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_text2, null);
			hoder.index = (TextView) convertView.findViewById(R.id.textView_index);
			hoder.title = (TextView) convertView.findViewById(R.id.textView_title);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		// Concatenation makes the int sort a string, so setText does not treat it as a string
		// resource ID.
		hoder.index.setText(subs.get(position).getSort() + "");
		hoder.title.setText(subs.get(position).getQuestionsContent());
		return convertView;
	}

	private class ViewHolder {
		public TextView index;
		public TextView title;
	}
}
