/*
 * Lets the user edit their real name and, optionally, change their password, then posts the change
 * to the server. The save click runs a network check, then validate, then updateuserinfo.
 * updateuserinfo shows a progress dialog and sends an asynchronous xUtils POST; its success
 * callback hands the reply to AnalysisJson, which updates the stored user data and shows a toast.
 * The dialog field is shared by Loading and disMissDialog. The back icon and the hardware back key
 * share the same steps: hide the keyboard, call ViewPager_MainActivtiy.updatePage, and hide the
 * body layout.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Verificat;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfo extends BaseActivity {

	private final String TAG = "UpdateUserInfo";

	@ViewInject(R.id.back_iv)
	ImageView back_iv;
	@ViewInject(R.id.title_tv)
	TextView title_tv;
	@ViewInject(R.id.save_bt)
	Button save_bt;
	@ViewInject(R.id.body)
	RelativeLayout body;
	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;
	@ViewInject(R.id.truepassword_ev)
	EditText truepassword_ev;
	@ViewInject(R.id.oldpassword_ev)
	EditText oldpassword_ev;
	@ViewInject(R.id.newpassword_ev)
	EditText newpassword_ev;
	@ViewInject(R.id.truename_ev)
	EditText truename_ev;
	@ViewInject(R.id.my_account1)
	TextView my_account1;
	@ViewInject(R.id.my_account)
	TextView my_account;
	@ViewInject(R.id.truename_tv)
	TextView truename_tv;
	@ViewInject(R.id.oldpassword_tv)
	TextView oldpassword_tv;
	@ViewInject(R.id.newpassword_tv)
	TextView newpassword_tv;
	@ViewInject(R.id.truepassword_tv)
	TextView truepassword_tv;
	@ViewInject(R.id.tuijian_tv)
	TextView tuijian_tv;

	/**
	 * Used only in inti to size the injected views, so inti must run after injection.
	 */
	private AutoAdapterPage aap = new AutoAdapterPage();
	/**
	 * A new dialog is created on each Loading call; disMissDialog closes the latest one only if it
	 * is still showing.
	 */
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatesuerinfo);
		// Fills every @ViewInject field and binds the @OnClick methods. It needs setContentView
		// first, and every line below that touches a view depends on it.
		ViewUtils.inject(this);

		my_account.setText(SharedPreferencesUtil.GetUserName());
		truename_ev.setText(SharedPreferencesUtil.GetTrueName());
		body.setVisibility(View.VISIBLE);

		inti();

		Log.e(TAG, "学校ID==" + SharedPreferencesUtil.GetSchoolID());
	}

	/**
	 * 动态设置控件的宽高及字体大小
	 */
	private void inti() {
		aap.SetSquareViewAdpater(back_iv, 1 / 16f, true);
		aap.SetViewAdapter(back_iv, 0, 0, false, 1 / 40f, 0, 0, 0);
		aap.SetViewAdapter(top_rl, 9 / 100f, 0, false);
		aap.SetViewAdapter(truename_ev, 68 / 1000f, 0, false);
		aap.SetViewAdapter(oldpassword_ev, 68 / 1000f, 0, false);
		aap.SetViewAdapter(newpassword_ev, 68 / 1000f, 0, false);
		aap.SetViewAdapter(truepassword_ev, 65 / 1000f, 0, false);
		aap.SetViewAdapter(my_account1, 70 / 1000f, 0, false);
		aap.SetViewAdapter(truename_tv, 70 / 1000f, 0, false);
		aap.SetViewAdapter(oldpassword_tv, 50 / 1000f, 0, false);
		aap.SetViewAdapter(newpassword_tv, 70 / 1000f, 0, false);
		aap.SetViewAdapter(truepassword_tv, 70 / 1000f, 0, false);
		aap.SetViewAdapter(save_bt, 70 / 1000f, 0, false);

		aap.SetTextSize(title_tv, 45);
		aap.SetTextSize(my_account1, 40);
		aap.SetTextSize(my_account, 40);
		aap.SetTextSize(truename_tv, 40);
		aap.SetTextSize(truename_ev, 40);
		aap.SetTextSize(oldpassword_ev, 40);
		aap.SetTextSize(oldpassword_tv, 40);
		aap.SetTextSize(newpassword_tv, 40);
		aap.SetTextSize(newpassword_ev, 40);
		aap.SetTextSize(truepassword_tv, 40);
		aap.SetTextSize(truepassword_ev, 40);
		aap.SetTextSize(tuijian_tv, 30);
		aap.SetTextSize(save_bt, 40);
	}

	/**
	 * Tapping the background layout closes the soft keyboard.
	 */
	@OnClick(R.id.body)
	private void body(View v) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(body.getWindowToken(), 0);
	}

	@OnClick(R.id.back_iv)
	private void back(View v) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(body.getWindowToken(), 0);

		// This is the same call a successful save makes. The body is then hidden rather than the
		// activity being finished.
		ViewPager_MainActivtiy.updatePage(2, "C", PersonalCenterActivity.class);
		body.setVisibility(View.GONE);
	}

	/**
	 * 保存修改信息
	 * 
	 * @param v
	 */
	@OnClick(R.id.save_bt)
	private void save(View v) {
		// The network check comes first, so no validation toasts appear while offline.
		if (NetWorkHelper.IsHaveInternet(this)) {
			if (validate()) {
				updateuserinfo();
			}
		} else {
			Toast_Util.ToastString(this, R.string.no_network);
		}

	}

	/**
	 * 效验输入数据
	 * 
	 * @return
	 */
	private boolean validate() {
		// The else-if chain stops at the first failing check, so each failed save shows exactly
		// one toast. valid becomes true only in the all-passwords-empty branch or the final
		// branch.
		boolean valid = false;
		String truename = truename_ev.getText().toString().trim();
		String newpassword = newpassword_ev.getText().toString().trim();
		String oldpassword = oldpassword_ev.getText().toString().trim();
		String truepassword = truepassword_ev.getText().toString().trim();

		// 判断输入真实姓名是否为空
		if (truename.equals("")) {
			Toast_Util.ToastString(getApplicationContext(), "真实姓名不能为空！");
		}
		// 判断是否有特殊字符
		else if (Verificat.checkturename(truename)) {
			Toast_Util.ToastString(getApplicationContext(), "真实姓名不能有特殊字符！");
		}
		// 判断输入真实姓名长度
		else if (truename.getBytes().length > 20) {
			Toast_Util.ToastString(getApplicationContext(), "输入真实姓名太长了");
		} else if (oldpassword.equals("") && newpassword.equals("")
				&& truepassword.equals("")) {
			// All three password fields empty means a name-only update. Once any one of them is
			// filled, the rest of the chain requires all three.
			valid = true;
		}
		// 判断旧密码是否为空
		else if (oldpassword.equals("")) {
			Toast_Util.ToastString(getApplicationContext(), "请输入旧密码！");
			// Making the field focusable before requestFocus puts the cursor on the field that
			// failed.
			oldpassword_ev.setFocusable(true);
			oldpassword_ev.requestFocus();
			Log.e(TAG, "--------------请输入旧密码！----");

		}
		// 判断新密码是否为空
		else if (newpassword.equals("")) {
			Toast_Util.ToastString(getApplicationContext(),
					R.string.inputpasswordisnull);
			newpassword_ev.setFocusable(true);
			newpassword_ev.requestFocus();
		}
		// 判断输入密码长度
		else if (newpassword.length() > 16 || newpassword.length() < 6) {
			Toast_Util.ToastString(getApplicationContext(),
					R.string.inputpasswordlength);
			newpassword_ev.setFocusable(true);
			newpassword_ev.requestFocus();
		}
		// 判断重复密码是否为空
		else if (truepassword.equals("")) {
			Toast_Util.ToastString(getApplicationContext(),
					R.string.inputpasswordisnull2);
			truepassword_ev.setFocusable(true);
			truepassword_ev.requestFocus();
		} else if (truepassword.length() > 16 || truepassword.length() < 6) {
			Toast_Util.ToastString(getApplicationContext(),
					R.string.inputpasswordlength);
			truepassword_ev.setFocusable(true);
			truepassword_ev.requestFocus();
		}else if (!truepassword.equals(newpassword)) {
			Toast_Util.ToastString(getApplicationContext(),
					R.string.passwordnomatch);
			truepassword_ev.setFocusable(true);
			truepassword_ev.requestFocus();
		} else {
			valid = true;
		}

		return valid;
	}


	private void updateuserinfo() {
		String newpassword = newpassword_ev.getText().toString().trim();
		String oldpassword = oldpassword_ev.getText().toString().trim();
		String truepassword = truepassword_ev.getText().toString().trim();

		Loading();

		RequestParams params = new RequestParams();
		params.addBodyParameter("appID", Configure.AppID);
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
		params.addBodyParameter("SchoolID", SharedPreferencesUtil.GetSchoolID());
		params.addBodyParameter("SchoolName",
				SharedPreferencesUtil.GetSchoolName());
		// All spaces are removed, not just the outer ones, so "Li Ming" is sent as "LiMing".
		params.addBodyParameter("TrueName",
				truename_ev.getText().toString().trim().replaceAll(" ", ""));

		// validate lets through either all-empty or all-filled fields with matching new and
		// confirmed values. So the password parameters are sent only for a real password change,
		// and Password carries the confirmed value.
		if (!oldpassword.equals("") && !newpassword.equals("")
				&& !truepassword.equals("")) {
			params.addBodyParameter("Password",
					truepassword_ev.getText().toString().trim());
			params.addBodyParameter("OldPassword", oldpassword);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.UpadteUserInfo, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "aaaaaaaaaaaaaaaa==" + responseInfo.result);

						// Every backslash is removed before parsing, so a reply containing
						// \"Success\" becomes "Success" and can be read as JSON.
						String result = responseInfo.result.replaceAll("\\\\",
								"");

						Log.e(TAG, "修改用户信息==" + result);

						AnalysisJson(result);

						// AnalysisJson catches its own exceptions, so the dialog is closed after
						// the reply has been handled.
						disMissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.e(TAG, "修改用户信息错误error==" + msg);
						Toast_Util.ToastString(getApplicationContext(),
								"修改用户信息失败");
						disMissDialog();
					}
				});

	}

	private void AnalysisJson(String result) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);

			// getString turns a JSON boolean into its text, so both true and "true" pass the
			// comparison.
			String issuccess = jsonObject.getString("Success")
					.trim();
			if (issuccess.equals("true")) {
				Gson gson = new Gson();
				UserInfo userInfo = gson.fromJson(jsonObject.getString("data"),
						UserInfo.class);

				// Preferences are written only when the returned record has a user ID. The success
				// toast and page update follow either way.
				if (userInfo.getUserID() != null) {
					String password = truepassword_ev.getText().toString()
							.trim();
					// An empty confirmation field means the name alone changed, so only the true
					// name is saved. Otherwise the whole record is saved with the password taken
					// from the field, not from the reply.
					if (password.equals("")) {
						SharedPreferencesUtil.saveTruename(userInfo
								.getTrueName());
					} else {

						SharedPreferencesUtil.saveUserDataToPreferences(
								userInfo.getUserID(), userInfo.getUserName(),
								password, userInfo.getTrueName(),
								userInfo.getUserRoles(), userInfo.getSchoolID(),
								userInfo.getSchoolName());
					}
				}
				// 提示保存成功
				Toast_Util.ToastString(getApplicationContext(), "修改成功。");

				ViewPager_MainActivtiy.updatePage(2, "C",
						PersonalCenterActivity.class);

			} else {
				// 修改失败后提示出错原因
				String erro = jsonObject.getString("message").trim();

				Toast_Util.ToastString(getApplicationContext(), "" + erro);
			}
		} catch (Exception e) {
			// This runs when parsing fails or a key is missing. If the object was built, a
			// non-empty data value is shown appended to the entered name: entering "Li" with data
			// "2" displays the suggestion "Li2".
			if (jsonObject != null) {
				try {
					String tuijian = jsonObject.getString("data");
					if (tuijian != null) {
						if (!tuijian.equals("")) {
							Toast_Util.ToastString(getApplicationContext(),
									"修改用户信息失败,该学校已有相同姓名的学生");

							tuijian_tv.setVisibility(View.VISIBLE);
							tuijian_tv.setText("当前姓名已经被使用，建议使用:"
									+ truename_ev.getText().toString().trim()
									+ tuijian);
						} else {
							Toast_Util.ToastString(getApplicationContext(),
									"修改用户信息失败");
						}
					} else {
						Toast_Util.ToastString(getApplicationContext(),
								"修改用户信息失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast_Util.ToastString(getApplicationContext(), "修改用户信息失败");
				}
			} else {
				Toast_Util.ToastString(getApplicationContext(), "修改用户信息失败");
			}
		}
	}

	private void Loading() {
		dialog = new MyProgressDialog(this, "保存数据....");
		dialog.show();
		// Non-cancelable, so the user cannot close it while the request is running. Only the two
		// callbacks dismiss it.
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 返回按钮
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed here, returning true, so the activity is not finished by
		// default. All other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(body.getWindowToken(), 0);

			ViewPager_MainActivtiy.updatePage(2, "C",
					PersonalCenterActivity.class);
			// The body is hidden, matching the back icon's behaviour.
			body.setVisibility(View.GONE);
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
}
