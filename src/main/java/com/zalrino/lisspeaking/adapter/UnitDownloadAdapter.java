/*
 * Lists the units on the main screen's first page. Each row is a map read through its Title entry,
 * and getView writes that title into the row's single TextView, inflating the row layout only when
 * no recycled view is given.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;
import java.util.Map;

/**
 * 主页面第一页的单元列表adapter类。每行是一个单元（"ID"、"Title"），显示单元标题。
 */
public class UnitDownloadAdapter extends LisSpeakingBaseAdapter {
	/** 单元资源的存放目录，每个单元解压到 frompath + 单元ID + "/" */
	public static String frompath = Environment.getExternalStorageDirectory()
			+ Configure.MAIN_FOLDER_URL;
	private List<Map<String, String>> unit_list;
	private LayoutInflater inflater;

	public UnitDownloadAdapter(Context context, List<Map<String, String>> unit_list) {
		this.unit_list = unit_list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return unit_list.size();
	}

	@Override
	public Object getItem(int position) {
		return unit_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so a row's ID changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_unit, null);
		}
		// Looked up on every call because no holder is cached; a map without Title gives null,
		// which setText shows as empty text.
		TextView unit_tv = (TextView) convertView.findViewById(R.id.unit_tv);
		unit_tv.setText(unit_list.get(position).get("Title"));
		return convertView;
	}
}
