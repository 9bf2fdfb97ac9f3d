/*
 * Shows picture options in a grid, each with its image, a letter label from its sort number and a
 * border on the chosen one. setSelect stores the chosen sort number and redraws, and getView
 * compares each option's sort with it.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.util.ImageUtil;
import com.zalrino.lisspeaking.widgets.BorderImageView;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;

public class Type4Or5Or17Adapter extends LisSpeakingBaseAdapter {

	private List<Selection> selections;
	private LayoutInflater mInflater;
	private Context context;
	private ImageUtil utils;
	private String unitId;
	/**
	 * Sort number of the chosen option; -1 matches no option, so no border shows until setSelect
	 * is called.
	 */
	private int select = -1;
	public Type4Or5Or17Adapter(Context context,String unitId, List<Selection> selections){
		this.context = context;
		this.unitId = unitId;
		this.selections = selections;//选项列表
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		utils = new ImageUtil(context);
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
		// Rows have no stable ids; every position reports 0.
		return 0;
	}
	/**
	 * Takes a sort number, not a list position; the redraw puts the border on the option with that
	 * sort.
	 */
	public void setSelect(int select){
		this.select = select;
		notifyDataSetInvalidated();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder = null;
		if(convertView == null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_pic1, null);
			hoder.img = (BorderImageView) convertView.findViewById(R.id.imageView_pic);
			hoder.index = (TextView) convertView.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, since a recycled cell still shows another option.
		// Sort is 1-based: 1 + 64 = 65 gives 'A', 2 gives 'B'.
		utils.selectImageSourceDisplay(hoder.img,unitId,selections.get(position).getImgUrl());
		//将数字转换成字母，然根据ASCLL码＋编号得到实际A、B、C
		hoder.index.setText((char)(selections.get(position).getSort()+64)+"");
		// The chosen option gets setBorder() and every other gets setBorder(0), so a reused cell
		// does not keep an earlier highlight.
		if(select == selections.get(position).getSort()){
			((BorderImageView)hoder.img).setBorder();
		}else{
			((BorderImageView)hoder.img).setBorder(0);
		}
		return convertView;
	}

	private class ViewHolder{
		public ImageView img;
		public TextView index;
	}
}
