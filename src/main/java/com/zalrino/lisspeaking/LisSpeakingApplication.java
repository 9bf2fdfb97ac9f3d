/*
 * Initialises the shared preference store once per process, so any activity's onCreate can already
 * read saved user data.
 */
package com.zalrino.lisspeaking;

import android.app.Application;

import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

/**
 * 应用类：在任何界面创建之前初始化偏好设置（个人中心在字段初始化时就读取用户ID）。
 */
public class LisSpeakingApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferencesUtil.initPreferences(this);
	}
}
