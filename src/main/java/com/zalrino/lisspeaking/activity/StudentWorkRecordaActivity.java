/*
 * Shows the student's homework records for a chosen month, or for all months, fetched from the
 * server, and reports how many unfinished, unexpired tasks remain. onCreate builds the month
 * drop-down and the current month-end date, then inti sizes the views and makes the first request.
 * Each request goes through getworkinfo: it posts the user ID, plus an end date when a month is
 * selected, and the response goes to analysis_json. analysis_json fills the list adapter and calls
 * countnewwork, which writes its count into ViewPager_MainActivtiy.mcount. The menu and the fields
 * dataList and monthList share the same indexes, so item clicks can look up the year and month.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.adapter.StuWorkRecordAdapter;
import com.zalrino.lisspeaking.data.StuWorkRecorda;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.ResolutionUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.lisspeaking.widgets.PopMenu;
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
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class StudentWorkRecordaActivity extends BaseActivity {
	@ViewInject(R.id.back_iv)
	ImageView back_iv;
	@ViewInject(R.id.refresh_iv)
	ImageView refresh_iv;
	@ViewInject(R.id.workrecordlist)
	ListView workrecord_list;
	@ViewInject(R.id.workrecorda_tv)
	TextView workrecorda_tv;
	@ViewInject(R.id.spinner_tv)
	TextView spinner_tv;
	@ViewInject(R.id.spinner_rl)
	RelativeLayout spinner_rl;
	@ViewInject(R.id.spinner_rl2)
	RelativeLayout spinner_rl2;
	@ViewInject(R.id.down_arrow_iv)
	ImageView down_arrow_iv;
	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;
	@ViewInject(R.id.no_workrecorda)
	TextView no_workrecorda;
	@ViewInject(R.id.hint_tv)
	TextView hint_tv;
	private String TAG = "StudentWorkRecordaActivity";
	/**
	 * Replaced by the Gson result on each successful parse, so the adapter and countnewwork always
	 * see the latest response.
	 */
	private List<StuWorkRecorda> stuworkrecor_list = new ArrayList<StuWorkRecorda>();
	private StuWorkRecordAdapter wradapter;
	/**
	 * Static, so one menu is shared across instances; each onCreate replaces it with a new one.
	 */
	public static PopMenu monthMenu;
	private AutoAdapterPage aap = new AutoAdapterPage();
	RotateAnimation rotateAnimation;
	Calendar calendar;
	private String enddate = "";
	/**
	 * True means "所有作业" is selected, so the request omits TaskEndDate; false sends enddate as an
	 * upper bound.
	 */
	private boolean isShowWorkInfo = true;
	/**
	 * Display labels, index-aligned with monthList and the monthMenu items; onItemClick reads the
	 * year from the first four characters of a label.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Month numbers as strings, or "所有作业", at the same index as the matching dataList label.
	 */
	private ArrayList<String> monthList = new ArrayList<String>();
	private MyProgressDialog dialog;
	/**
	 * Parsed from the current day's string, so countnewwork can compare it numerically with each
	 * record's end-time number.
	 */
	private Long today;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workrecord);
		ViewUtils.inject(this);
		ResolutionUtil.getResolution(this);
		monthMenu = new PopMenu();
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				StudentWorkRecordaActivity.this, R.anim.refresh);
		// 下拉框点击事件
		monthMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			public void onItemClick(int index) {
				// The next statement overwrites this text with the stored label.
				spinner_tv.setText(" " + (index + 1) + "月  ");
				spinner_tv
						.setText(StudentWorkRecordaActivity.this.dataList.get(index));
				if (dataList.get(index).equals("所有作业")) {

					isShowWorkInfo = true;
				} else {
					// 根据选择月份进行数据请求
					setEnddateToMonthEnd(Integer.parseInt(StudentWorkRecordaActivity.this.dataList
							.get(index).substring(0, 4)),
							Integer.parseInt(StudentWorkRecordaActivity.this.monthList
									.get(index)));
					isShowWorkInfo = false;
				}
				getworkinfo();
			}

		});
		calendar = Calendar.getInstance();
		// Months below 10 are shown with a leading zero, so the label matches the format used for
		// the menu items.
		if(String.valueOf(calendar.get(Calendar.MONTH) + 1).length()==1){
			spinner_tv.setText(calendar.get(Calendar.YEAR) + " 年 0"
					+ (calendar.get(Calendar.MONTH) + 1) + " 月");
		}else {
			spinner_tv.setText(calendar.get(Calendar.YEAR) + " 年 "
					+ (calendar.get(Calendar.MONTH) + 1) + " 月");
		}
		
		String  td = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
        today = Long.parseLong( Util.getCurrentChuo(td));
		// Starts with the current month's last day, so a first request filtered by month would use
		// the current month.
		setEnddateToMonthEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		
		inti();
	}

	/**
	 * Builds 12 month entries, starting with next month and then going back, followed by "所有作业".
	 * For a current month of 3: Y 年 04 月, 03, 02, 01, (Y-1) 年 12 月, 11, … down to (Y-1) 年 05 月.
	 */
	private void inti() {
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		// In December the next month rolls over to January of the following year.
		if (month == 12) {
			monthMenu.addItem((year + 1) + " 年 01 月");
			dataList.add((year + 1) + " 年 01 月");
			monthList.add("1");
		} else {
			if(String.valueOf((month + 1)).length()==1){
				dataList.add(year + " 年 0" + (month + 1) + " 月");
				monthMenu.addItem(year + " 年 0" + (month + 1) + " 月");
			}else {
				dataList.add(year + " 年 " + (month + 1) + " 月");
				monthMenu.addItem(year + " 年 " + (month + 1) + " 月");
			}
			
			monthList.add(String.valueOf((month + 1)));
		}
		// Eleven passes; the first pass adds the current month, because month still holds it.
		for (int i = 1; i < 12; i++) {
			// When the count falls to zero, wrap to December of the previous year and decrement at
			// once, so the next pass adds November.
			if (month == 0) {
				month = 12;
				year--;
				monthMenu.addItem(year + " 年 " + month + " 月");
				dataList.add(year + " 年 " + month + " 月");
				monthList.add(String.valueOf(month));
				month--;
			} else {
				if(String.valueOf(month).length()==1){
					monthMenu.addItem(year + " 年 0" + month + " 月");
					dataList.add(year + " 年 0" + month + " 月");
				}else {
					monthMenu.addItem(year + " 年 " + month + " 月");
					dataList.add(year + " 年 " + month + " 月");
				}
				
				monthList.add(String.valueOf(month));
				month--;
			}
		}
		monthMenu.addItem("所有作业");
		dataList.add("所有作业");
		monthList.add("所有作业");

		// The back icon is hidden on this screen; its click handler only stops the refresh
		// animation.
		back_iv.setVisibility(View.GONE);
		aap.SetSquareViewAdpater(down_arrow_iv, 0.0425f, true);
		aap.SetViewAdapter(top_rl, 0.09f, 0, false);
		aap.SetSquareViewAdpater(refresh_iv, 0.0625f, true);
		aap.SetSquareViewAdpater(back_iv, 0.0625f, true);
		aap.SetViewAdapter(spinner_rl, 0.068f, 0, false);
		aap.SetViewAdapter(spinner_rl2, 0, 0.47f, false);
		aap.SetViewAdapter(spinner_tv, 0, 0.47f, false);

		aap.SetTextSize(spinner_tv, 40);
		aap.SetTextSize(workrecorda_tv, 45);
		aap.SetTextSize(no_workrecorda, 55);
		aap.SetTextSize(hint_tv, 40);
		no_workrecorda.setBackgroundResource(R.drawable.not_stuwork);
		// Makes the first request after the menu is built. isShowWorkInfo starts true, so the list
		// shows all homework.
		getworkinfo();
	}

	/**
	 * 获取某一月的最后一天
	 * 
	 * @param iYear
	 * @param iMonth
	 */
	private void setEnddateToMonthEnd(int iYear, int iMonth) {
		// Builds an unpadded "Y-M-D" string with the month's last day, for example (Y, 2) with Y
		// divisible by 4 gives "Y-2-29".
		if (iMonth == 1 || iMonth == 3 || iMonth == 5 || iMonth == 7
				|| iMonth == 8 || iMonth == 10 || iMonth == 12) {
			enddate = iYear + "-" + iMonth + "-31";
		} else if (iMonth == 4 || iMonth == 6 || iMonth == 9 || iMonth == 11) {
			enddate = iYear + "-" + iMonth + "-30";
		} else {
			if ((iYear % 4) == 0) {
				enddate = iYear + "-" + iMonth + "-29";
			} else {
				enddate = iYear + "-" + iMonth + "-28";
			}
		}
	}

	@OnClick(R.id.spinner_rl)
	private void spinner(View v) {
		monthMenu.showAsDropDown(v, getApplicationContext(),
				v.getWidth());
	}

	// 刷新
	@OnClick(R.id.refresh_iv)
	private void refresh_iv(View v) {
		getworkinfo();
	}

	@OnClick(R.id.back_iv)
	private void back_iv(View v) {
		rotateAnimation.cancel();
	}

	/**
	 * Clears the unfinished count before each request. It starts the refresh icon spinning;
	 * disMissDialog stops it on success or failure.
	 */
	private void getworkinfo() {
        Log.e(TAG, "====================结束日期==="+enddate);
		ViewPager_MainActivtiy.mcount = 0;
		refresh_iv.startAnimation(rotateAnimation);
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
		if (!isShowWorkInfo) {
			// Appends the end of the day, so tasks ending any time on the month's last day are
			// included.
			params.addBodyParameter("TaskEndDate", enddate + " 23:59:59");
		}
		// Requests at most 100 records in one page; the code makes no further page requests.
		params.addBodyParameter("PageSize", "100");
		Loading();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetStuTaskList, params,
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
						Log.e(TAG, "result==" + responseInfo.result);
						hint_tv.setVisibility(View.GONE);
						// 解析作业详情数据
						analysis_json(responseInfo.result);
						disMissDialog();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						disMissDialog();
						hint_tv.setVisibility(View.VISIBLE);
						workrecord_list.setVisibility(View.GONE);
						// Chooses the toast by the error message text: the timeout exception name
						// gives "网络连接超时", any other message gives the generic failure text.
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(
									getApplicationContext(), "网络连接超时");
						} else {
							Toast_Util.ToastString(
									getApplicationContext(), "连接网络失败");
						}
					}
				});
	}

	/**
	 * Expects an object with a boolean "Success" and a "data" object that holds "Rows" (a task
	 * array or null) and "datetime", which is passed to the adapter. Any parse error is only
	 * logged, leaving the list as it was.
	 */
	private void analysis_json(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("Success")) {
				Gson gson = new Gson();
				stuworkrecor_list.clear();
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("data"));
				// Treats both a missing value and the literal text "null" as having no records.
				if (jsonObject2.getString("Rows") == null
						|| jsonObject2.getString("Rows").equals("null")) {
					no_workrecorda.setVisibility(View.VISIBLE);
					ViewPager_MainActivtiy.mcount = 0;
				} else {
					stuworkrecor_list = gson.fromJson(
							jsonObject2.getString("Rows"),
							new TypeToken<List<StuWorkRecorda>>() {
							}.getType());

					if (stuworkrecor_list == null
							|| stuworkrecor_list.size() == 0) {
						no_workrecorda.setVisibility(View.VISIBLE);
						ViewPager_MainActivtiy.mcount = 0;
					} else {
						no_workrecorda.setVisibility(View.GONE);
						hint_tv.setVisibility(View.GONE);
						workrecord_list.setVisibility(View.VISIBLE);
						wradapter = new StuWorkRecordAdapter(
								StudentWorkRecordaActivity.this,
								stuworkrecor_list,
								jsonObject2.getString("datetime"));
						workrecord_list.setDivider(null);
						workrecord_list.setAdapter(wradapter);
						countnewwork();
					}
				}
			} else {
				Toast_Util.ToastString(getApplicationContext(), "没有作业信息");
				no_workrecorda.setVisibility(View.VISIBLE);
				ViewPager_MainActivtiy.mcount = 0;
			}
		} catch (Exception e) {
			// Missing keys or malformed JSON end here without changing the visible state.
			Log.e(TAG, "ssssssssssssssssssss=" + e);
		}
	}

	/**
	 * 计算未完成作业
	 */
	private void countnewwork() {
		// Counts tasks not yet done (IsDo "0") whose end time is not earlier than today, then
		// publishes the count through ViewPager_MainActivtiy.
		int count = 0;
		ViewPager_MainActivtiy.mcount = 0;
		for (int i = 0; i < stuworkrecor_list.size(); i++) {
			String recordEndDate = stuworkrecor_list.get(i).getEndDate();
			String isdo = stuworkrecor_list.get(i).getIsDo();
			// EndDate carries a number inside parentheses; the text between the last "(" and the
			// last ")" is taken, for example "…(12345)…" gives 12345.
			String endMillis = recordEndDate.substring(recordEndDate.lastIndexOf("(") + 1,
					recordEndDate.lastIndexOf(")"));
			Long endTime = Long.parseLong(endMillis);
			if (isdo.equals("0")) {
				// Tasks whose end time falls before today are left out even if not done.
				if(today<=endTime){
					count++;
				}
				
			}
		}
		ViewPager_MainActivtiy.mcount = count;
		ViewPager_MainActivtiy.updatecount();
	}

	private void Loading() {
	}

	// 取消菊花
	private void disMissDialog() {
		// Stops the refresh icon's spin started in getworkinfo; the dialog check applies only if a
		// dialog has been assigned.
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
