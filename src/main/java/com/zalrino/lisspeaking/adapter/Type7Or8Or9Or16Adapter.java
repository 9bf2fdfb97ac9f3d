/*
 * Shows lettered text options in a grid and marks the chosen one. setSelect stores an option's
 * sort and invalidates the grid, and getView then rebuilds each cell's label and colours against
 * that value. Cells are inflated once, and their TextView is cached in a ViewHolder on the view's
 * tag. The option list is held by reference and read on every call.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;

/**
 * Grid adapter for the text options of types 7, 8, 9, 16 and 27 (and, through its subclasses, 14, 18, 28
 * and the sub-question rows of 6, 19, 24 and 25). At most one option is
 * highlighted: the one whose sort equals select.
 */
public class Type7Or8Or9Or16Adapter extends LisSpeakingBaseAdapter {

	private List<Selection> selections;
	private LayoutInflater mInflater;
	/**
	 * Kept only to resolve the highlight colours in getView.
	 */
	private Context context;
	/** Holds an option sort, not a grid position. -1 matches no option. */
	private int select = -1;

	public Type7Or8Or9Or16Adapter(Context context, List<Selection> selections) {
		this.context = context;
		this.selections = selections;//选项列表
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return selections.size();
	}

	@Override
	public Object getItem(int position) {
		return selections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Invalidates the grid so every cell re-checks its highlight against the new value.
	 */
	public void setSelect(int select) {
		// A sort that no option has, such as the initial -1, leaves every cell unhighlighted.
		this.select = select;
		notifyDataSetInvalidated();
	}

	/**
	 * Resources.getColor(int) without a theme is deprecated on newer API levels; the suppression
	 * covers the four colour lookups below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder = null;
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_text1, null);
			hoder.select = (TextView) convertView.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		// Example: sort 3 gives char 67, so the label reads C, then the separator and the option
		// text. The letter follows the sort, not the grid position.
		Selection selection = selections.get(position);
		//将数字转换成字母：1为A，2为B
		hoder.select.setText((char) (selection.getSort() + 64) + "、" + selection.getSelectItem());
		// Both branches set the colours because a recycled cell keeps the old ones.
		if (select == selection.getSort()) {
			hoder.select.setBackgroundColor(context.getResources().getColor(R.color.title_bar));
			hoder.select.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			hoder.select.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			hoder.select.setTextColor(context.getResources().getColor(R.color.text_dark));
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView select;
	}
}
