/*
 * Loads the questions of one unit from the server and shows them in a pager, grouped and sorted by
 * part. onCreate reads the unit id and title from the intent extras, then sets up the views, the
 * role-based title and the handler, then sends the request. The request shows a progress dialog
 * and POSTs the unit id. On success, getGson parses the reply and builds a new MoudleAdapter. On
 * failure, a reload panel appears, and its button repeats the same request. The handler goes into
 * the adapter, so the pager can close this activity by sending a message.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.adapter.MoudleAdapter;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.ModulePager;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ModuleActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Type List<Question> 
	 */
	private List<Question> questionList;
	
	/**
	 * Type List<PartContent> 
	 */
	private List<PartContent> contents;
	/**
	 * Type String 
	 */
	private String unitId;
	/**
	 * Read from the "unit_title" extra. It prefixes the page title and is passed to the adapter.
	 */
	private String unitTitle;
	
	/**
	 * Type ImageButton 
	 */
	private ImageButton back;
	/**
	 * Type TextView 
	 */
	private TextView title;
	/**
	 * Type ModulePager 
	 */
	private ModulePager moudles;
	
	/**
	 * Type Handler 
	 */
	private Handler handler;
	
	/**
	 * Type Button 
	 */
	private Button refresh;
	/**
	 * Failure panel. loadFailed shows it; a successful reply and refresh hide it.
	 */
	private RelativeLayout loadLayout;
	private TextView loadFailed;
	/**
	 * Type LinearLayout 
	 */
	private LinearLayout bg;
	
	/**
	 * Type BitmapUtils 
	 */
	private BitmapUtils bitmapUtils;
	
	/**
	 * Replaced by a new adapter after every successful load.
	 */
	private MoudleAdapter adapter;

	private final String TAG = "ModuleActivity";
	
	private MyProgressDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moudle);
		// Must run first: initialize builds the title from unitTitle, and the request sends
		// unitId.
		receiveData();
		initialize();
		// Runs after initialize because the callbacks use loadLayout and moudles, and getGson
		// hands the handler to the adapter.
		getQuestionByUnit(unitId);
	}
	public ModuleActivity() {
		super();
		questionList = new ArrayList<Question>();
		contents = new ArrayList<PartContent>();
		// With these empty defaults, a missing extra sends an empty UnitID, and the title becomes
		// only the role suffix.
		unitId = "";
		unitTitle = "";
	}
	private void initialize() {
		
		bg = (LinearLayout) findViewById(R.id.moudle_ll_bg);
		back = (ImageButton) findViewById(R.id.imageButton_back);
		title = (TextView) findViewById(R.id.textView_title);
		moudles = (ModulePager) findViewById(R.id.viewpager_moudle);
		loadLayout = (RelativeLayout) findViewById(R.id.relativeLayout_load_failed);
		loadFailed = (TextView) findViewById(R.id.textView_load_failed);
		refresh = (Button) findViewById(R.id.button_refresh);
		
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(bg, "assets/img/bg_exercise.png");

		// A role that matches neither constant keeps the title text from the layout.
		if(SharedPreferencesUtil.GetUserRole().equals(Configure.TEACHER_ROLE)){
			title.setText(unitTitle+" 题库浏览");
		}else if(SharedPreferencesUtil.GetUserRole().equals(Configure.STUDENT_ROLE)){
			title.setText(unitTitle+" 练习模式");
		}
		
		// Created before any load because getGson passes this handler into the adapter.
		createHandler();
	}

	public void receiveData(){
		//接收数据
		Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Each key is read only when present; otherwise the constructor's empty default
				// stays.
				if(extras.containsKey("unitId")){
					Log.e("Bundle", "接收activity发送的UnitId");
					this.unitId = extras.getString("unitId");
					Log.e(TAG, "unitId:"+unitId);
				}
				if(extras.containsKey("unit_title")){
					Log.e("Bundle", "接收activity发送的unit_title");
					this.unitTitle = extras.getString("unit_title");
					Log.e(TAG, "unitTitle:"+unitTitle);
				}
			}
	}
	
	/**
	 * A message whose what equals the case value below finishes this activity; every other value
	 * is ignored.
	 */
	private void createHandler() {
		/* 创建handler, 收到退出消息时关闭页面 */
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 17895713:
					finish();
					break;

				default:
					break;
				}
			}
		};
	}
	
	private void getQuestionByUnit(final String unitId){
		Loading();
		Log.e(TAG, "getQuestionByUnit");
		RequestParams params = new RequestParams();
		// The unit id goes in the POST body under the key UnitID.
		params.addBodyParameter("UnitID", unitId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,Configure.GetQuestionByUnit, params, 
				new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Log.e(TAG, "getQuestionByUnit----onLoading");
			}
			@Override
			public void onStart() {
				super.onStart();
				Log.e(TAG, "getQuestionByUnit----onStart");
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Dismissing here and again inside loadFailed does no harm, because disMissDialog
				// checks isShowing first.
				disMissDialog();
				Log.e(TAG, "getQuestionByUnit----onFailure"+error);
				loadFailed();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "result: " + responseInfo.result);
				// The panel is hidden before parsing. The dialog is dismissed only after getGson
				// returns, including when getGson only shows a toast or logs an exception.
				loadLayout.setVisibility(View.GONE);
				getGson(responseInfo.result);
				disMissDialog();
			}
		});
	}
	/**
	 * A null or empty body shows a network-error toast. If Success is false, the server's message
	 * is shown as a toast. If Success is true, the data array becomes questionList and is turned
	 * into parts. Any exception, such as a missing data or message key, is only logged, so the
	 * pager keeps its previous adapter.
	 */
	public void getGson(String result){
		if(result != null && result.length() != 0){
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean isSuccess = jsonObject.getBoolean("Success");
				if (isSuccess) {
					Gson gson = new Gson();
					questionList = gson.fromJson(jsonObject.getString("data"),
							new TypeToken<List<Question>>() {}.getType());
					Log.d(TAG, "QuestionsByUnit:" + questionList.size());
					Log.d(TAG, "QuestionsByUnit:" + questionList.toString());
					// The current contents list is passed in together with the questions and
					// replaced by the returned list. The sortByPart result then replaces it again
					// before it reaches the adapter.
					contents = QuestionUtil.questionByPart(questionList, contents);
					Log.e(TAG, "questionByPart:" + contents.size());
					Log.e(TAG, "questionByPart:" + contents.toString());
					contents = QuestionUtil.sortByPart(contents);
					Log.e(TAG, "sortByPart:" + contents.size());
					Log.e(TAG, "sortByPart:" + contents.toString());
					// The adapter receives the application context, not this activity.
					adapter = new MoudleAdapter(getApplicationContext(),handler,
							contents,unitId,unitTitle);
					moudles.setAdapter(adapter);
				} else {
					Toast_Util.ToastString(getApplicationContext(), jsonObject.getString("message"));
				}
			} catch (Exception e) {
				Log.e(TAG, "ssssssssssssssssssss=" + e);
			}
					
		}else{
			Toast_Util.ToastString(getApplicationContext(), "网络连接错误");
		}
	}
	/**
	 * Each call builds a new dialog and overwrites the field, so disMissDialog only reaches the
	 * latest one. Making it non-cancelable stops back from closing it during a load.
	 */
	private void Loading() {
		dialog = new MyProgressDialog(this, "数据加载中...");
		dialog.show();
		dialog.setCancelable(false);
	}
	 private void disMissDialog(){
	    	if(dialog != null && dialog.isShowing()){
	    		dialog.dismiss();
	    	}
	    }
	private void loadFailed(){
		disMissDialog();
		loadLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Repeats the request with the same unitId, which opens a fresh progress dialog.
	 */
	private void refresh(){
		loadLayout.setVisibility(View.GONE);
		getQuestionByUnit(unitId);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_back:
			
			// Back first opens ViewPager_MainActivtiy and only then finishes this activity.
			Intent intent = new Intent(getApplicationContext(), ViewPager_MainActivtiy.class);
			startActivity(intent);
			finish();
			break;
		case R.id.button_refresh:
			refresh();
			break;
		default:
			break;
		}
	}
}
