/*
 * Launch screen that either forwards a remembered user straight on or posts the typed credentials
 * to the login service. On a Success reply the returned user record and the typed password are
 * stored in preferences along with the login time. gonext then picks the next screen by whether a
 * grade name is saved. A non-cancelable progress dialog covers the request, and both callbacks
 * dismiss it before anything else.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 登录页面（启动页）。已保存用户时直接进入：还没选课本的去身份选择，否则进主页面。
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.username_et)
	EditText username_et; // 用户名
	@ViewInject(R.id.password_et)
	EditText password_et; // 密码
	@ViewInject(R.id.login_bt)
	Button login_bt; // 登录

	private final String TAG = "LoginActivity";
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored user ID that is neither null nor empty means an earlier login. Layout and
		// injection are skipped because gonext finishes this activity at once.
		String userid = SharedPreferencesUtil.GetUserID();
		if (userid != null && !userid.equals("")) {
			gonext();
			return;
		}
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
	}

	/**
	 * 点击登录按钮
	 */
	@OnClick(R.id.login_bt)
	private void login_bt(View v) {
		final String username = username_et.getText().toString().trim();
		// Unlike the user name, the password is not trimmed, so leading or trailing spaces are
		// sent as typed.
		final String password = password_et.getText().toString();
		if (username.equals("")) {
			Toast_Util.ToastString(getApplicationContext(), "请输入用户名！");
		} else if (password.equals("")) {
			Toast_Util.ToastString(getApplicationContext(), "请输入密码！");
		} else if (!NetWorkHelper.IsHaveInternet(LoginActivity.this)) {
			Toast_Util.ToastString(LoginActivity.this, R.string.no_network);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("UserName", username);
			params.addBodyParameter("Password", password);
			Loading("正在登录...");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Configure.Login, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.e(TAG, "登录result==" + responseInfo.result);
							disMissDialog();
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// The reply must be a JSON object with a boolean Success. On
								// success data is read as text and parsed by Gson into UserInfo;
								// on refusal message holds the text to show.
								if (jsonObject.getBoolean("Success")) {
									UserInfo userInfo = new Gson().fromJson(
											jsonObject.getString("data"), UserInfo.class);
									// 登录成功后，保存相关登录信息
									SharedPreferencesUtil.saveUserDataToPreferences(
											userInfo.getUserID(), userInfo.getUserName(),
											password, userInfo.getTrueName(),
											userInfo.getUserRoles(), userInfo.getSchoolID(),
											userInfo.getSchoolName());
									SharedPreferencesUtil.saveLoginTime();
									gonext();
								} else {
									Toast_Util.ToastString(getApplicationContext(),
											jsonObject.getString("message"));
								}
							} catch (Exception e) {
								// Any JSON or Gson error, including a missing key, ends here with
								// a generic failure toast and nothing saved.
								Log.e(TAG, "登录解析错误==" + e);
								Toast_Util.ToastString(getApplicationContext(), "登录失败");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							disMissDialog();
							// Only a msg equal to the timeout exception's class name gets the
							// timeout text; every other failure shows the generic connection
							// message.
							if (msg.equals("java.net.SocketTimeoutException")) {
								Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
							} else {
								Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
							}
						}
					});
		}
	}

	/**
	 * 没选过课本的去身份选择，否则进主页面
	 */
	private void gonext() {
		Intent intent;
		// A null grade name means no course has ever been chosen, so the user first goes to
		// IdentityActivity.
		if (SharedPreferencesUtil.GetGradeName() == null) {
			intent = new Intent(this, IdentityActivity.class);
		} else {
			intent = new Intent(this, ViewPager_MainActivtiy.class);
		}
		startActivity(intent);
		// Finishing removes the login screen, so back from the next screen leaves the app instead
		// of returning here.
		finish();
	}

	private void Loading(String str) {
		// Each call creates a new dialog and overwrites the field, so disMissDialog can only reach
		// the most recent one.
		dialog = new MyProgressDialog(this, str);
		dialog.show();
		// Not cancelable, so the user cannot dismiss it while the request is still running.
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
