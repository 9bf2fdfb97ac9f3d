/*
 * Shows the report for one submitted homework. Title, submit time and repeat count come from the
 * launching intent. Per-question scores and the total are fetched from the report service using
 * the task id and the saved user id. The browse button reopens ExerciseActivity for the same task
 * with isSubmit set to 1, passing on the ids received here.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.data.ScoreInfo;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 作业报告页面：显示一次已提交作业的每题得分，并可进入作业报告浏览模式查看答题详情。
 */
public class WorkReportActivity extends BaseActivity {
	@ViewInject(R.id.title_tv)
	TextView title_tv; // 作业标题
	@ViewInject(R.id.submitdate_tv)
	TextView submitdate_tv; // 提交时间
	@ViewInject(R.id.questiontimes_tv)
	TextView questiontimes_tv; // 跟读遍数
	@ViewInject(R.id.score_tv)
	TextView score_tv; // 总分
	@ViewInject(R.id.report_lv)
	ListView report_lv; // 每题得分
	@ViewInject(R.id.browse_bt)
	Button browse_bt; // 查看答题详情

	private final String TAG = "WorkReportActivity";
	/**
	 * StuTaskID is the key of the report request. It, ID and unitId are kept so browse_bt can pass
	 * them on unchanged.
	 */
	private String StuTaskID;
	private String ID;
	private String unitId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workreport);
		ViewUtils.inject(this);
		Intent in = getIntent();
		StuTaskID = in.getStringExtra("StuTaskID");
		ID = in.getStringExtra("ID");
		unitId = in.getStringExtra("unitId");
		title_tv.setText(in.getStringExtra("Title"));
		// SubmitDate is passed through Util.numToDate before it is shown after the label.
		submitdate_tv.setText("提交时间:" + Util.numToDate(in.getStringExtra("SubmitDate")));
		// Shown exactly as received; string concatenation prints null after the label if the extra
		// is missing.
		questiontimes_tv.setText("跟读遍数:" + in.getStringExtra("QuestionTimes"));
		// Called last because the request reads StuTaskID, which must already be stored from the
		// intent.
		getreport();
	}

	/**
	 * 浏览作业报告（答题详情）
	 */
	@OnClick(R.id.browse_bt)
	private void browse_bt(View v) {
		Intent intent = new Intent(this, ExerciseActivity.class);
		intent.putExtra("stuTaskId", StuTaskID);
		intent.putExtra("ID", ID);
		intent.putExtra("unitId", unitId);
		// Put as an int extra, not a string, unlike the ids above.
		intent.putExtra("isSubmit", 1);
		// This screen is not finished, so back from the browse view returns to the report.
		startActivity(intent);
	}

	/**
	 * 获取作业报告
	 */
	private void getreport() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("StuTaskID", StuTaskID);
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetTaskReport, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "作业报告result==" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getBoolean("Success")) {
								List<ScoreInfo> score_list = new Gson().fromJson(
										jsonObject.getString("data"),
										new TypeToken<List<ScoreInfo>>() {
										}.getType());
								// Each ScoreInfo becomes a row map whose keys title and score
								// match the from array of the SimpleAdapter below; a
								// QuestionStuScore of 8 is shown as "8分".
								List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
								for (ScoreInfo si : score_list) {
									Map<String, String> row = new HashMap<String, String>();
									row.put("title", si.getTitle());
									row.put("score", si.getQuestionStuScore() + "分");
									rows.add(row);
								}
								// Only the first entry's StuScore is shown as the total. With an
								// empty list the total text keeps its layout value.
								if (score_list.size() > 0) {
									score_tv.setText("总分:" + score_list.get(0).getStuScore() + "分");
								}
								// The two arrays pair keys with view ids by position: title goes
								// to R.id.title_tv and score to R.id.score_tv inside
								// item_workreport.
								report_lv.setAdapter(new SimpleAdapter(WorkReportActivity.this, rows,
										R.layout.item_workreport, new String[] { "title", "score" },
										new int[] { R.id.title_tv, R.id.score_tv }));
							} else {
								Toast_Util.ToastString(getApplicationContext(),
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							// Errors are only logged, so the list and the total stay as they were.
							Log.e(TAG, "作业报告解析错误==" + e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
						} else {
							Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
						}
					}
				});
	}
}
