/*
 * List adapter for a teacher's classes on the binding screen. It keeps a single selected position,
 * highlights that row, and writes the chosen class name into a static field of
 * BinDingTeacherActivity. Creating it also changes that screen's confirm button text.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.BinDingTeacherActivity;
import com.zalrino.lisspeaking.data.ClassInfo;
import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.List;

/**
 * 绑定老师页面中老师班级的adapter类。找到老师后确定按钮变为"确定"，选中一个班级后记下班级名称。
 */
public class GradeClassAdapter extends LisSpeakingBaseAdapter {
	private List<ClassInfo> class_list;
	private LayoutInflater inflater;
	/** 选中的位置，-1 为未选 */
	private int selected = -1;

	/**
	 * context must be the BinDingTeacherActivity itself, because the constructor casts it to reach
	 * the confirm button.
	 */
	public GradeClassAdapter(Context context, List<ClassInfo> class_list, String teacherUserId) {
		this.class_list = class_list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A teacher was found: confirm now binds instead of skipping.
		((BinDingTeacherActivity) context).confirm_binding_bt.setText("确定");
	}

	@Override
	public int getCount() {
		return class_list.size();
	}

	@Override
	public Object getItem(int position) {
		return class_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gradeclass, null);
		}
		TextView class_tv = (TextView) convertView.findViewById(R.id.class_tv);
		class_tv.setText(class_list.get(position).getClassName());
		// Both branches set colours because a recycled cell keeps the last ones it was given.
		if (position == selected) {
			class_tv.setBackgroundColor(Color.parseColor("#2ECABF"));
			class_tv.setTextColor(Color.WHITE);
		} else {
			class_tv.setBackgroundColor(Color.parseColor("#F4F4F4"));
			class_tv.setTextColor(Color.parseColor("#3D3C3C"));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no deselect: tapping the selected row keeps it. Selecting row 2 after
				// row 0 sets selected to 2, and the redraw puts row 0 back to grey.
				selected = position;
				BinDingTeacherActivity.classname = class_list.get(position).getClassName();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
