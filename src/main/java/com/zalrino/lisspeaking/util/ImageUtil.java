/*
 * Displays question images through xUtils BitmapUtils. A file already in the unit's local folder
 * is preferred over fetching the URL.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

/**
 * 题目图片显示：本地有图片文件时显示本地文件，否则显示网络图片。
 */
public class ImageUtil {
	private BitmapUtils utils;

	public ImageUtil(Context context) {
		utils = new BitmapUtils(context);
	}

	/**
	 * 选择图片来源并显示
	 * @param view 图片控件
	 * @param unitId 单元ID（本地资源文件夹）
	 * @param url 图片地址，为空时不显示
	 */
	public void selectImageSourceDisplay(ImageView view, String unitId, String url) {
		// A null, empty or blank URL leaves the view unchanged, showing whatever image it had
		// before.
		if (url == null || url.trim().equals("")) {
			return;
		}
		// The result of cutUrlString is used as a local path. The network is used, with the URL
		// passed through QuestionUtil.encodeUrl, only when no file exists there.
		String path = QuestionUtil.cutUrlString(unitId, url);
		if (new File(path).exists()) {
			utils.display(view, path);
		} else {
			utils.display(view, QuestionUtil.encodeUrl(url));
		}
	}

}
