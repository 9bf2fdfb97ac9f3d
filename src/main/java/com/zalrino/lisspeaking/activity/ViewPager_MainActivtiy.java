/*
 * Main screen built as an ActivityGroup: a three-page ViewPager whose first page is an inflated
 * unit list. The other two pages host the decor views of child activities run through the
 * LocalActivityManager under ids "B" and "C". The instance registers itself in Session so the
 * static helpers updatePage and updatecount, called from other screens, can reach it. It
 * unregisters on destroy only if it is still the registered one. Back-key events and activity
 * results are routed to the child activities, and the unit list is fetched with the grade and book
 * reel saved in preferences.
 */
package com.zalrino.lisspeaking.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主页面：三页的ViewPager加底部标签。第0页是所选课本的单元列表，第1页是作业记录（"B"），
 * 第2页是个人中心（"C"）；第1、2页是放在本页面里运行的界面。
 */
public class ViewPager_MainActivtiy extends ActivityGroup {
	@ViewInject(R.id.main_vp)
	ViewPager main_vp;
	@ViewInject(R.id.tab0_tv)
	TextView tab0_tv; // 课本
	@ViewInject(R.id.tab1_tv)
	TextView tab1_tv; // 作业
	@ViewInject(R.id.tab2_tv)
	TextView tab2_tv; // 我的
	@ViewInject(R.id.count_tv)
	TextView count_tv; // 未完成作业数

	/** 未完成且没过期的作业数，显示在作业标签上 */
	public static int mcount = 0;
	/**
	 * 关闭主页面去做作业时由 StuWorkRecordAdapter 清掉，好让下载不因主页面关闭而停止。
	 * 下载管理没有"全部停止"，所以这里没有读它的地方。
	 */
	public static boolean isstopdownload = true;

	private final String TAG = "ViewPager_MainActivtiy";
	/** 每页嵌入界面的id，第0页不嵌入界面 */
	private final String[] ids = { null, "B", "C" };
	/**
	 * Index-aligned with pager positions and with ids. Page 0 is the unit list view; pages 1 and 2
	 * are empty FrameLayouts until showPage fills them.
	 */
	private List<View> pages = new ArrayList<View>();
	/**
	 * Replaced wholesale by each successful reply. Row clicks index into it, so it must be the
	 * same list the adapter was given.
	 */
	private List<Map<String, String>> unit_list = new ArrayList<Map<String, String>>();
	private ListView unit_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager_main);
		ViewUtils.inject(this);
		// Registered before showPage starts the children, so a child that calls updatePage or
		// updatecount during its own creation already finds this instance.
		Session.getSession().put("ViewPager_MainActivtiy", this);

		View page0 = getLayoutInflater().inflate(R.layout.page_unitlist, null);
		TextView gradename_tv = (TextView) page0.findViewById(R.id.gradename_tv);
		// Read once at creation; a course change reaches this text only because
		// SelectCourseActivity recreates the screen with CLEAR_TOP.
		gradename_tv.setText(SharedPreferencesUtil.GetGradeName());
		unit_lv = (ListView) page0.findViewById(R.id.unit_lv);
		unit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单元页面的返回会重新打开主页面，所以这里关掉主页面
				Intent intent = new Intent(ViewPager_MainActivtiy.this, ModuleActivity.class);
				// Each unit is a map holding the server's keys; ID and Title are the only keys
				// used here.
				intent.putExtra("unitId", unit_list.get(position).get("ID"));
				intent.putExtra("unit_title", unit_list.get(position).get("Title"));
				startActivity(intent);
				finish();
			}
		});
		pages.add(page0);
		pages.add(new FrameLayout(this));
		pages.add(new FrameLayout(this));
		// A limit of 2 keeps all three pages attached, so the pager never detaches the child
		// windows while the user swipes.
		main_vp.setOffscreenPageLimit(2);
		main_vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same View objects are reused: destroyItem only detaches them while pages
				// keeps them, so a later instantiateItem simply re-adds them.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		main_vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				settab(position);
			}
		});

		// Both children are created now, before their pages are first shown, so their content is
		// ready when the user swipes.
		showPage(1, "B", StudentWorkRecordaActivity.class);
		showPage(2, "C", PersonalCenterActivity.class);
		// mcount is static, so the badge reflects the last count even when this screen has just
		// been recreated.
		updatecount();
		// 从做作业页面回来时打开作业记录页
		if ("ExerciseActivity".equals(getIntent().getStringExtra("Activity"))) {
			main_vp.setCurrentItem(1);
		}
		// If the pager stays on page 0, no page-change event fires, so the tabs are coloured
		// explicitly for the starting page.
		settab(main_vp.getCurrentItem());
		getunitlist();
	}

	/**
	 * 在第page页显示cls界面（id为LocalActivityManager里的名字）。没有主页面时什么也不做。
	 */
	public static void updatePage(int page, String id, Class<?> cls) {
		// Session holds at most one main screen under this key; the lookup returns null before the
		// first one is created or after onDestroy clears it.
		ViewPager_MainActivtiy main = (ViewPager_MainActivtiy) Session.getSession().get(
				"ViewPager_MainActivtiy");
		if (main != null) {
			main.showPage(page, id, cls);
		}
	}

	/**
	 * 把mcount显示到作业标签上
	 */
	public static void updatecount() {
		ViewPager_MainActivtiy main = (ViewPager_MainActivtiy) Session.getSession().get(
				"ViewPager_MainActivtiy");
		if (main != null) {
			// Only a positive count shows the badge, for example 3 shows "3"; zero or a negative
			// value hides it entirely.
			if (mcount > 0) {
				main.count_tv.setText(mcount + "");
				main.count_tv.setVisibility(View.VISIBLE);
			} else {
				main.count_tv.setVisibility(View.GONE);
			}
		}
	}

	private void showPage(int page, String id, Class<?> cls) {
		LocalActivityManager lam = getLocalActivityManager();
		// 同一个界面已在运行时沿用它（绑定老师成功后接着改它第3行的控件），换成别的界面时旧的被销毁
		Window window = lam.startActivity(id, new Intent(this, cls));
		// page must be 1 or 2, because only those entries are FrameLayouts; page 0 is the inflated
		// unit list.
		FrameLayout container = (FrameLayout) pages.get(page);
		// 沿用时不重新挂上窗口，否则列表会按数据重建，盖掉改在控件上的内容
		if (window.getDecorView().getParent() != container) {
			// Removes the previous child's decor view first, so a page never holds two windows at
			// once.
			container.removeAllViews();
			container.addView(window.getDecorView(), new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@OnClick(R.id.tab0_tv)
	private void tab0_tv(View v) {
		main_vp.setCurrentItem(0);
	}

	@OnClick(R.id.tab1_tv)
	private void tab1_tv(View v) {
		main_vp.setCurrentItem(1);
	}

	@OnClick(R.id.tab2_tv)
	private void tab2_tv(View v) {
		main_vp.setCurrentItem(2);
	}

	private void settab(int position) {
		TextView[] tabs = { tab0_tv, tab1_tv, tab2_tv };
		for (int i = 0; i < tabs.length; i++) {
			// The tab whose index equals position gets the accent colour #2ECABF and every other
			// tab gets grey #888888; array order matches pager order.
			tabs[i].setTextColor(i == position ? Color.parseColor("#2ECABF") : Color.parseColor("#888888"));
		}
	}

	/**
	 * 获取所选课本的单元列表
	 */
	private void getunitlist() {
		RequestParams params = new RequestParams();
		// Grade and BookReel are the values saved when a course was picked. No progress dialog is
		// shown for this request.
		params.addBodyParameter("Grade", SharedPreferencesUtil.GetGrade());
		params.addBodyParameter("BookReel", SharedPreferencesUtil.GetBook_Reel());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetUnitList, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "单元列表result==" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getBoolean("Success")) {
								// Gson parses each unit as a string-to-string map, so the keys are
								// exactly those the server sends.
								unit_list = new Gson().fromJson(jsonObject.getString("data"),
										new TypeToken<List<Map<String, String>>>() {
										}.getType());
								unit_lv.setAdapter(new UnitDownloadAdapter(ViewPager_MainActivtiy.this,
										unit_list));
							} else {
								Toast_Util.ToastString(getApplicationContext(),
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							Log.e(TAG, "单元列表解析错误==" + e);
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

	/**
	 * 返回键先交给当前页嵌入的界面（账号管理页用它回到个人中心）
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back presses on pages 1 and 2 are redirected. ids[0] is null, so page 0 and all
		// other keys take the normal path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ids[main_vp.getCurrentItem()] != null) {
			Activity child = getLocalActivityManager().getActivity(ids[main_vp.getCurrentItem()]);
			// child is null when no activity with that id is running in the manager; the event
			// then falls through to this activity.
			if (child != null) {
				// 嵌入的界面没有自己的窗口，用本页面的按键状态分发，它的 onKeyDown/onKeyUp 照常生效
				return event.dispatch(child, getWindow().getDecorView().getKeyDispatcherState(), child);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 个人中心换头像的结果会回到这里，转给个人中心处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded regardless of requestCode, and PersonalCenterActivity decides
		// what to do with it. Nothing happens if it has not put itself into Session.
		PersonalCenterActivity pca = (PersonalCenterActivity) Session.getSession().get(
				"PersonalCenterActivity");
		if (pca != null) {
			pca.My_ActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer main screen may already have replaced this entry; clearing it unconditionally
		// would cut the static helpers off from that screen.
		if (Session.getSession().get("ViewPager_MainActivtiy") == this) {
			Session.getSession().put("ViewPager_MainActivtiy", null);
		}
	}
}
