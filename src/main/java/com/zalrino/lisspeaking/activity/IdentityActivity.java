/*
 * Shown after login when no course has been chosen yet. Each button starts the next step and
 * finishes this screen, so back does not return here.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 身份页面：登录后还没选课本时进入，可以先绑定老师，或直接去选课本。
 */
public class IdentityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity);
		// ViewUtils.inject wires the @OnClick handlers below; without it neither button responds.
		ViewUtils.inject(this);
	}

	/**
	 * 绑定老师，绑定页面的返回会再打开本页面
	 */
	@OnClick(R.id.bindteacher_bt)
	private void bindteacher_bt(View v) {
		Intent intent = new Intent(this, BinDingTeacherActivity.class);
		intent.putExtra("model", "identity");
		startActivity(intent);
		finish();
	}

	/**
	 * 不绑定，直接选课本
	 */
	@OnClick(R.id.selectcourse_bt)
	private void selectcourse_bt(View v) {
		startActivity(new Intent(this, SelectCourseActivity.class));
		finish();
	}
}
