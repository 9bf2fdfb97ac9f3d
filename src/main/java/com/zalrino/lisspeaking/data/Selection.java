/*
 * Describes one answer option as read-only data. IsAnswer tells whether this option is correct,
 * and Type7Or8Or9Or16Adapter matches Sort, not the list position, against its select value.
 */
package com.zalrino.lisspeaking.data;

/**
 * 题目选项。Sort is 1-based (letter = Sort + 64); SelectItem is the option text, or "true" /
 * "false" for the judge types; ImgUrl is the option picture.
 */
public class Selection {
	private int Sort;
	private boolean IsAnswer;
	private String SelectItem;
	private String ImgUrl;

	public int getSort() {
		return Sort;
	}

	public boolean isIsAnswer() {
		return IsAnswer;
	}

	public String getSelectItem() {
		return SelectItem;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

}
