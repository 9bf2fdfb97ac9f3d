package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Replacement of xUtils' RequestCallBack, written from this app's calls (not the library's code). Every method is
 * called on the main thread: onStart, onLoading any number of times, then onSuccess or onFailure; after a cancel only
 * onCancelled.
 */
public abstract class RequestCallBack<T> {

	/** 调用方自己的标记（如列表行的引用） */
	protected Object userTag;

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onCancelled() {
	}

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}
}
