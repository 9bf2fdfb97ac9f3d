/*
 * Fetches the course list when the screen opens and shows each course's KeyWord in a plain list.
 * Tapping a row saves that course's Grade, BookReel and KeyWord to preferences and brings up the
 * main screen, which reads them to load its unit list. course_list is replaced by the server
 * reply, and the row names are built from it in the same order, so list positions index it
 * directly.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.data.CourseInfo;
import com.zalrino.lisspeaking.util.Configure;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课本选择页面：列出课程，选中后保存年级、册别和年级名称，进入主页面。
 */
public class SelectCourseActivity extends BaseActivity {
	@ViewInject(R.id.course_lv)
	ListView course_lv; // 课程列表

	private final String TAG = "SelectCourseActivity";
	/**
	 * Starts empty, and the list view has no adapter until a reply arrives, so no row can be
	 * tapped before the data exists.
	 */
	private List<CourseInfo> course_list = new ArrayList<CourseInfo>();
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcourse);
		ViewUtils.inject(this);
		course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes course_list directly because the adapter's names were built
				// from this same list in order.
				CourseInfo course = course_list.get(position);
				SharedPreferencesUtil.savegrade_bookreelToPreferences(course.getGrade(),
						course.getBookReel(), course.getKeyWord());
				// 已打开的主页面会被关掉重建，单元列表换成新课本的
				Intent intent = new Intent(SelectCourseActivity.this, ViewPager_MainActivtiy.class);
				// Without this flag a second main screen would open on top of the old one, and
				// back would lead to the old course's units.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finished so back from the main screen does not reopen the course picker.
				finish();
			}
		});
		getcourselist();
	}

	/**
	 * 获取课程列表
	 */
	private void getcourselist() {
		Loading("数据加载中...");
		HttpUtils http = new HttpUtils();
		// The request carries no body parameters; no user or grade is sent.
		http.send(HttpRequest.HttpMethod.POST, Configure.GetCourseList, new RequestParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "课程列表result==" + responseInfo.result);
						disMissDialog();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getBoolean("Success")) {
								// The TypeToken keeps the generic element type, so Gson builds
								// CourseInfo objects instead of plain maps.
								course_list = new Gson().fromJson(jsonObject.getString("data"),
										new TypeToken<List<CourseInfo>>() {
										}.getType());
								List<String> names = new ArrayList<String>();
								for (CourseInfo course : course_list) {
									names.add(course.getKeyWord());
								}
								course_lv.setAdapter(new ArrayAdapter<String>(SelectCourseActivity.this,
										android.R.layout.simple_list_item_1, names));
							} else {
								Toast_Util.ToastString(getApplicationContext(),
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							// Parse errors are only logged: the list stays empty and no message is
							// shown.
							Log.e(TAG, "课程列表解析错误==" + e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						disMissDialog();
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
						} else {
							Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
						}
					}
				});
	}

	private void Loading(String str) {
		dialog = new MyProgressDialog(this, str);
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
