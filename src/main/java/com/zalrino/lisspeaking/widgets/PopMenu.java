/*
 * Items are collected with addItem and a listener is set, then showAsDropDown inflates the list,
 * binds it to itemList and opens a PopupWindow. The window is rebuilt on every show and kept in
 * popupWindow so the click handler can close it.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalrino.renjiao.pep.lisspeaking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of text items shown under an anchor view. Items keep the order they were added
 * in, and a pick closes the menu and reports the item's index.
 */
public class PopMenu {

	/** 菜单项点击监听 */
	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	/**
	 * Passed to the ArrayAdapter as it is, so the rows follow this list's order and a row's
	 * position is its index here.
	 */
	private List<String> itemList = new ArrayList<String>();
	private OnItemClickListener listener;
	private PopupWindow popupWindow;

	public void addItem(String item) {
		itemList.add(item);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The window is built here because the Context only arrives with this call. It is as wide as
	 * width and drops below anchor; a touch outside closes it.
	 */
	public void showAsDropDown(View anchor, Context context, int width) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_menu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView_pop_menu);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_pop_menu,
				R.id.textView_pop_menu_item, itemList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismisses first, then reports position, which equals the item's index in
				// itemList; a listener must be set before the menu is shown.
				popupWindow.dismiss();
				listener.onItemClick(position);
			}
		});
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the list take focus, and the background drawable is set alongside
		// outside-touchable so that outside touches dismiss the window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.showAsDropDown(anchor);
	}
}
