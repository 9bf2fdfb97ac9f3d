/*
 * Settings screen that shows the app's version name and offers three actions: clear downloaded
 * data, check for an update, and log out. Clearing data and logging out both go through MyDialog,
 * a confirm dialog whose tag decides the action on confirm. Logging out and checking for updates
 * require network access first. Clearing data removes download records, releases the shared media
 * player and deletes the app's external-storage folder.
 */
package com.zalrino.lisspeaking.activity;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.UpdataVersionDialog;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SysSetingActivity extends BaseActivity {
	@ViewInject(R.id.back_iv)
	ImageView back_iv;
	@ViewInject(R.id.version_tv)
	TextView version_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 隐藏输入框默认键盘
		setContentView(R.layout.activity_sysseting);
		ViewUtils.inject(this);
		// getVersion falls back to "1.0" if the package lookup fails.
		version_tv.setText("V" + getVersion());
	}

	@OnClick(R.id.back_iv)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.centerdata_prl)
	private void centerdata_prl(View v) {
		MyDialog("center", "清除数据后已下载过的资源需要重新下载。");
		
	}

	@OnClick(R.id.updateversion_prl)
	private void updateversion_prl(View v) {
		if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
			Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
		} else {
			// A stored marker that is null, or equal to "PersonalCenterAdapter", lets the version
			// check run. Any other value is taken to mean an update download is in progress, so
			// the user gets a wait message instead.
			if(SharedPreferencesUtil.getversiondata_isdownload()==null){
				UpdataVersionDialog uvd = new UpdataVersionDialog("PersonalCenterAdapter", SysSetingActivity.this,
						null);
				uvd.Check_APPVersion(true);
			}else if(SharedPreferencesUtil.getversiondata_isdownload().equals("PersonalCenterAdapter")){
				UpdataVersionDialog uvd = new UpdataVersionDialog("PersonalCenterAdapter", SysSetingActivity.this,
						null);
				uvd.Check_APPVersion(true);
			}else{
				Toast_Util.ToastString(
					getApplicationContext(), "正在下载更新,请稍后...");
			}
		}

	}

	@OnClick(R.id.loginout_prl)
	private void loginout_prl(View v) {
		if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
			Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
		} else {
			MyDialog("loginout", "你确定退出登录？");
		}
		
	}

	// 提示框
	private void MyDialog(final String tag, String prompt_content) {
		final AlertDialog dlg = new AlertDialog.Builder(SysSetingActivity.this).create();
		// The dialog is shown before its window content is replaced, so the custom layout is
		// installed after the dialog has built its own view.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_removebinding);
		TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
		Button button_confirm = (Button) window
				.findViewById(R.id.button_confirm);
		Button button_cancel = (Button) window.findViewById(R.id.button_cancel);

		// 设置弹出框信息
		if (prompt_content != null) {
			textView_tips.setText(prompt_content);
		}

		// 确认
		button_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (tag.equals("loginout")) {
					// 退出登录
					new BaseActivity().loginout(true, SysSetingActivity.this);
				} else {
					clearData();
				}

				// Dismissed after either action runs, so the dialog closes on confirm.
				dlg.dismiss();
			}
		});
		// 取消
		button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});
	}

	private void clearData() {
		// Target folder under external storage root; Util.RecursionDeleteFile removes it and its
		// contents.
		final String SDPATH = Environment.getExternalStorageDirectory().toString();
		String frompath = SDPATH + "/zalriNo_Lisspeaking/";
		// 清除数据
		DownloadManager downloadManager = DownloadService
				.getDownloadManager(this);
		try {
			// Only a DbException is caught; the analytics event and the "数据已清除" toast follow
			// whether or not it was thrown.
			downloadManager.removeDownloadALL();
			MediaPlayerUtil.getInstance().release();
			// Clears the static instance after release, so the released player is no longer held
			// there.
			MediaPlayerUtil.INSTANCE = null;
			File file = new File(frompath);
			Util.RecursionDeleteFile(file);
			
		} catch (DbException e) {
			e.printStackTrace();
			Log.e("-------------", "-----------------"+e);
		}
		MobclickAgent.onEvent(getApplicationContext(), "centerdata");
		Toast_Util.ToastString(getApplicationContext(), "数据已清除");
	}
	
	
	/**
	 * Consumes the back key on press-down by finishing; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public String getVersion() {
		String version = "1.0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
