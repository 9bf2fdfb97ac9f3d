/*
 * Supplies the picture grid for question types 12 and 22. Each cell is inflated once, its two
 * views are cached in a ViewHolder stored as the view's tag, and both views are refilled on every
 * getView call from the sub-question at that position. The list is held by reference, so the grid
 * shows whatever it holds when cells are drawn.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.util.ImageUtil;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;

/**
 * Grid adapter for the sub-questions of types 12 and 22: each cell shows the sub-question's
 * picture and its sort number, the number a tap writes into the slots.
 */
public class Type12Or22Adapter extends LisSpeakingBaseAdapter {

	private List<Question> subs;
	private LayoutInflater mInflater;
	private ImageUtil utils;
	/**
	 * Passed on every image lookup together with the sub-question's ImgUrl.
	 */
	private String unitId;

	public Type12Or22Adapter(Context context, String unitId, List<Question> subs) {
		this.unitId = unitId;
		this.subs = subs;//子题列表
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		utils = new ImageUtil(context);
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
		// Only a fresh view is inflated and searched for its children; a recycled view brings its
		// holder back through the tag.
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_pic2, null);
			hoder.img = (ImageView) convertView.findViewById(R.id.imageView_pic);
			hoder.index = (TextView) convertView.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		// Bound on every call, so a recycled cell shows this sub-question's picture.
		utils.selectImageSourceDisplay(hoder.img, unitId, subs.get(position).getImgUrl());
		// The concatenation turns the int sort into text, because setText(int) would instead look
		// up a string resource with that ID.
		hoder.index.setText(subs.get(position).getSort() + "");
		return convertView;
	}

	private class ViewHolder {
		public ImageView img;
		public TextView index;
	}
}
