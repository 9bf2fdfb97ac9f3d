/*
 * Gives every screen a logout that deletes the saved user ID and password, then restarts at the
 * login screen in a fresh task.
 */
package com.zalrino.lisspeaking.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

/**
 * 所有界面的基类，提供退出登录。
 */
public class BaseActivity extends Activity {

	/**
	 * 退出登录：清除保存的用户，打开登录页。只使用参数里的activity，因为调用方可能直接 new 一个本类。
	 * 
	 * @param isfinish
	 *            true 时关闭传入的界面
	 */
	public void loginout(boolean isfinish, Activity activity) {
		SharedPreferences.Editor editor = SharedPreferencesUtil.preferences.edit();
		editor.remove(SharedPreferencesUtil.USER_ID);
		editor.remove(SharedPreferencesUtil.PASS_WORD);
		// commit writes synchronously, so LoginActivity's onCreate no longer finds a stored user
		// ID and shows the form instead of skipping it.
		editor.commit();
		// 清空任务栈，主页面不再留在登录页之下
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		if (isfinish) {
			activity.finish();
		}
	}
}
