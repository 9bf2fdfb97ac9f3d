/*
 * Asks a server whether a newer app build exists, then shows an update dialog, downloads the
 * package with a progress bar, verifies it and hands it to the system installer. Check_APPVersion
 * posts a GetNewAppVersion form. analysis_json parses the reply, fills the URL, version, MD5 and
 * forced-update fields, and calls updatefd only when the server version is higher. Tapping the
 * progress bar downloads into target, compares the file's MD5, and starts ZipExtractorTask with
 * mhandler; message 2 on mhandler leads to installApk, which checks package name and signatures
 * before launching the installer. Every path that ends without installing sends message 3 to the
 * caller's handler, when one was given. Download progress is kept in the Session under "Progress",
 * so reopening the dialog restores the bar and restarts the download.
 */
package com.zalrino.lisspeaking.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrino.lisspeaking.widgets.MyProgressBar;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 版本更新以及创建dialog */
public class UpdataVersionDialog {
	// 更新消息
	public String Description;
	// 更新版本号
	public String APK_Version;

	private String TAG = "UpdataVersionDialog";
	/** 下载路径 */
	public String download_url = "http://192.168.3.91:8080/test2.zip";

	/**
	 * Stays empty until analysis_json sets it from UpdateMD5; onSuccess compares it with the
	 * downloaded file's digest.
	 */
	public String apkupdateMD5 = "";
	/** 文件下载路径 */
	public String SDPATH = Environment.getExternalStorageDirectory().toString();

	/**
	 * The download is saved in this directory and extracted into it, and installApk resolves file
	 * names against it.
	 */
	String target = SDPATH + "/zalriNo_Lisspeaking/app/";
	/** 弹出dialog */
	private AlertDialog dlg = null;
	/** 屏上适配 */
	private AutoAdapterPage aap = new AutoAdapterPage();
	/** 文件名称 */
	private String filename = "";
	private String zipfilename;
	/** 数据请求 */
	private ArrayList<NameValuePair> nameValuePair;
	/** 自定义进度条 */
	private MyProgressBar pb;
	/** activity 名称 */
	private String activityname;
	/** progressbar初始化数值，为方便获取下载进度 */
	Session se;
	/** 是否强制更新 */
	private boolean IsUpdate;

	/**
	 * Creates the dialog without showing it. A null handler means results appear as toasts instead
	 * of message 3.
	 */
	public UpdataVersionDialog(String mactivityname, Activity activity, Handler handler) {
		mactivity = activity;
		dlg = new AlertDialog.Builder(activity).create();
		launchhandler = handler;
		activityname = mactivityname;
		se = Session.getSession();

	}
	/**界面句柄*/
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				zipfilename = msg.getData().getString("filename");
				Log.e(TAG, "-------------filename-" + zipfilename);
				// The name comes from the message's "filename" extra and is resolved against
				// target inside installApk.
				installApk(zipfilename);
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	/** 调用方句柄，检查结束时发送消息3 */
	private Handler launchhandler;

	public void updatefd(String content) {
		// The dialog is shown before its window content is replaced with the update layout, so the
		// view lookups below must follow setContentView.
		dlg.show();
		Window window = dlg.getWindow();
		// For a forced update, setCancelable(false) is called last so the back key cannot dismiss
		// the dialog and the onCancel path below does not run.
		if (IsUpdate) {
			dlg.setCanceledOnTouchOutside(true);
			dlg.setCancelable(false);
		} else {
			dlg.setCanceledOnTouchOutside(true);
			dlg.setCancelable(true);
		}
		window.setContentView(R.layout.dialog_updataversion);
		TextView upatecontent_tv = (TextView) window.findViewById(R.id.upatecontent_tv);
		pb = (MyProgressBar) window.findViewById(R.id.progressbar2);
		upatecontent_tv.setText(content);
		pb.setBitMap(R.drawable.input_bg0);
		pb.settextSize(aap.getextSize(30));
		pb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Reads download_url at click time, so the URL from analysis_json is used; for a
				// URL ending in "/test2.zip" the local file name is "test2.zip".
				filename = download_url.substring(download_url.lastIndexOf("/") + 1, download_url.length());
				Configure.http.download(download_url, target + filename, true, true, new RequestCallBack<File>() {
					@Override
					public void onStart() {
						// Moves a fresh bar off zero once the transfer starts, and leaves a
						// restored value untouched.
						if (pb.getProgress() == 0)
							pb.setProgress(1);
						// Blocks a second download while this one runs; only onFailure re-enables
						// the bar.
						pb.setEnabled(false);
						SharedPreferencesUtil.saveversiondata_isdownload(activityname);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// The long multiply comes first, so 500,000 of 2,000,000 bytes gives
						// 100*500000/2000000 = 25 with no int overflow. An unknown total gives 0,
						// and 0 is never written, so the bar keeps its last value.
						int p = total > 0 ? (int) (100l * current / total) : 0;
						if (p > 0) {
							pb.setProgress(p);
							// Saved as a string so updatefd can restore it when the dialog is
							// reopened.
							se.put("Progress", String.valueOf(p));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// 文件已下载完并关闭后再校验MD5、解压
						Log.e(TAG, "开始解压");
						if (dlg != null) {
							dlg.dismiss();
						}
						// Clears the saved progress, so the next dialog starts at 0 and does not
						// click itself.
						se.put("Progress", null);
						File file = new File(target + filename);
						String md5 = "";
						try {
							// If reading the file fails, md5 stays "" and the comparison below
							// decides the outcome.
							md5 = Util.getFileMD5String(file);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						Log.e(TAG, "============md5=" + md5);
						SharedPreferencesUtil.saveversiondata_isdownload(null);
						// On a match, the archive is extracted and mhandler receives the result.
						// Otherwise the file is deleted and message 3 ends the check.
						if (Util.checkPassword(md5, apkupdateMD5)) {
							Toast_Util.ToastString(mactivity.getApplicationContext(), "下载完成");
							ZipExtractorTask task = new ZipExtractorTask(target + filename, target, mactivity,
									mhandler);
							task.execute();
						} else {
							if (launchhandler != null) {
								Message msg = new Message();
								msg.what = 3;
								launchhandler.sendMessage(msg);
							}
							file.delete();
							Toast_Util.ToastString(mactivity.getApplicationContext(), "资源包数据不全,请重新下载。");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "=============" + msg);
						pb.setEnabled(true);
						SharedPreferencesUtil.saveversiondata_isdownload(null);
						// Only this message deletes the partial file and clears the saved
						// progress. Other failures keep the saved progress, so reopening the
						// dialog restarts the download automatically.
						if (msg.equals("maybe the file has downloaded completely")) {
							File file = new File(target + filename);
							file.delete();
							se.put("Progress", null);
							Toast_Util.ToastString(mactivity.getApplicationContext(), "下载错误，请重新开始下载。");
						} else if (msg.indexOf("timed out") > 0) {
							// 有调用方句柄时由下面统一发送消息3
							if (launchhandler == null) {
								Toast_Util.ToastString(mactivity.getApplicationContext(), "连接网络失败。");
							}
						} else {
							Toast_Util.ToastString(mactivity.getApplicationContext(), "更新失败");
						}
						if (dlg != null) {
							dlg.dismiss();
						}
						// Every failure branch ends here, so the caller receives message 3 after
						// any toast.
						if (launchhandler != null) {
							Message msg1 = new Message();
							msg1.what = 3;
							launchhandler.sendMessage(msg1);
						}
					}
				});
			}
		});

		// A saved value such as "40" sets the bar to 40, and performClick then starts the download
		// again.
		String savedProgress = (String) se.get("Progress");
		Log.e(TAG, "==========progress2==" + savedProgress);
		if (savedProgress == null) {
			pb.setProgress(0);
		} else {
			pb.setProgress(Integer.parseInt(savedProgress));
			pb.performClick();
		}
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// A forced update never reports message 3 on cancel.
				if (launchhandler != null && !IsUpdate) {
					Message msg = new Message();
					msg.what = 3;
					launchhandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * 获取服务器软件版本
	 * 
	 * @param isshow
	 *            是否显示进度条
	 */
	public void Check_APPVersion(boolean isshow) {
		if (isshow) {
			Loading();
		}
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject dataJson = new JSONObject();
		try {
			// The form field holds {"ID":"","Function":"GetNewAppVersion","Data":...}, where Data
			// is a JSON string rather than a nested object. analysis_json likewise parses the
			// reply's Data from a string.
			jsonObject.put("ID", "");
			jsonObject.put("Function", "GetNewAppVersion");
			dataJson.put("AppID", Configure.UPDATEVERSIONAPPID);
			jsonObject.put("Data", dataJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(nameValuePair);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.AppUpdateUrl, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "result==" + responseInfo.result);
				// The loading dialog closes before parsing, so the update dialog opened by
				// updatefd does not appear under it.
				disMissDialog();
				analysis_json(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "版本更新error==" + msg);
				disMissDialog();
				// Only these two failure texts produce a toast; other failures are silent apart
				// from message 3.
				if (msg.equals("java.net.SocketTimeoutException")) {
					Toast_Util.ToastString(mactivity.getApplicationContext(), "网络连接超时");
				} else if (msg.indexOf("ConnectTimeoutException") > 0) {
					Toast_Util.ToastString(mactivity.getApplicationContext(), "连接服务器失败");
				}
				if (launchhandler != null) {
					Message msg1 = new Message();
					msg1.what = 3;
					launchhandler.sendMessage(msg1);
				}
			}
		});
	}
	/**解析json*/
	private void analysis_json(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Success is compared as the string "true"; any other value is treated as "already up
			// to date".
			if (jsonObject.getString("Success").equals("true")) {
				JSONObject dataJson = new JSONObject(jsonObject.getString("Data"));
				download_url = dataJson.getString("UpdateURL");
				APK_Version = dataJson.getString("Version");
				apkupdateMD5 = dataJson.getString("UpdateMD5");
				// getString and getBoolean throw when a key is missing, which sends control to the
				// catch block and message 3.
				IsUpdate = dataJson.getBoolean("IsUpdate");
				// 如果服务器版本大于本地版本号（逐段按整数比较，如 1.10 大于 1.9）
				String serverVersion = APK_Version.substring(1, APK_Version.length());
				// The server version loses its first character, so "V1.10" becomes "1.10"; the
				// local versionName is used as it is.
				String localVersion = getVersion();
				Log.e("eeeeeeeee<<=" + (APK_Version.substring(1, APK_Version.length())) + "=>>", "<<="
						+ (compareVersion(localVersion, serverVersion) < 0) + "=>>eeeeeeeeeversion2=" + localVersion + "====" + serverVersion);
				// With local "1.9" and server "1.10", the second parts compare as 9 < 10, so the
				// result is -1 and the dialog opens.
				if (compareVersion(localVersion, serverVersion) < 0) {
					// The dialog text is the full server version on the first line, followed by
					// the server's description.
					Description = APK_Version + "\n" + dataJson.getString("Description");
					updatefd(Description);
				} else {
					if (launchhandler != null) {
						Message msg = new Message();
						msg.what = 3;
						launchhandler.sendMessage(msg);
					} else
						Toast_Util.ToastString(mactivity, "当前已是最新版本。");
				}
			} else {
				if (launchhandler != null) {
					Message msg = new Message();
					msg.what = 3;
					launchhandler.sendMessage(msg);
				} else
					Toast_Util.ToastString(mactivity, "当前已是最新版本。");
			}

		} catch (Exception e) {
			// Any parse or comparison exception ends the check with message 3 and no toast.
			e.printStackTrace();
			if (launchhandler != null) {
				Message msg = new Message();
				msg.what = 3;
				launchhandler.sendMessage(msg);
			}
		}
	}

	/** 逐段比较版本号"1.2.10"：小于、等于、大于分别返回负数、0、正数；缺的段按0算 */
	private static int compareVersion(String a, String b) {
		// The dot is escaped because split takes a regex.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// A missing part counts as 0, so "1.2" equals "1.2.0" and is less than "1.2.1". A
		// non-numeric part throws NumberFormatException to the caller.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 获取本地Apk版本号
	 */
	public String getVersion() {
		try {
			PackageManager manager = mactivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mactivity.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Returned only when the package lookup throws.
		return "V1.0";
	}

	/**
	 * 版本更新调用安装程序
	 * 
	 * @param apk_name
	 */
	private void installApk(String apk_name) {
		File file = new File(target + apk_name);
		// A rejected file is deleted, and the failure is shown as a toast and reported with
		// message 3, exactly like other failures.
		if (!isSignedLikeInstalledApp(file)) {
			file.delete();
			Toast_Util.ToastString(mactivity.getApplicationContext(), "更新失败");
			if (launchhandler != null) {
				Message msg = new Message();
				msg.what = 3;
				launchhandler.sendMessage(msg);
			}
			return;
		}
		MobclickAgent.onEvent(mactivity, "UpdataVersion", "已更新的版本:" + Description);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Starts the installer for the verified file, then finishes the current activity.
		mactivity.startActivity(intent);
		mactivity.finish();
	}

	/**
	 * 检查apk文件与当前应用的包名及签名是否一致
	 */
	private boolean isSignedLikeInstalledApp(File file) {
		try {
			PackageManager manager = mactivity.getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = manager.getPackageInfo(mactivity.getPackageName(), PackageManager.GET_SIGNATURES);
			// An unreadable or unsigned archive is rejected before any comparison.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Both the package name and the whole signature array, compared element by element in
			// order, must match the installed app.
			return installed.packageName.equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取本地apk文件的包信息，并启动该包的入口Activity
	 * 
	 * @param context
	 */
	private void openApk(Context context) {
		// Reads the package name from the archive at this fixed path and starts that package's
		// launch intent; if the archive cannot be read, nothing is started.
		String url = SDPATH + "/zalriNo_Lisspeaking/zalrino.apk";
		PackageManager manager = context.getPackageManager();
		// GET_ACTIVITIES : Returns information about all activities in
		// application
		PackageInfo info = manager.getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES);
		// 如果得到的info不为空
		if (info != null) {
			Intent intent = manager.getLaunchIntentForPackage(info.applicationInfo.packageName);
			mactivity.startActivity(intent);
		}
	}

	/**
	 * Used for toasts, package lookups and starting activities; set by the constructor.
	 */
	Activity mactivity;
	/** 更新dialog */
	private MyProgressDialog dialog;

	private void Loading() {
		Log.e(TAG, "==============mactivity=" + mactivity);
		// Non-cancelable, so only disMissDialog closes it; both request callbacks call
		// disMissDialog.
		dialog = new MyProgressDialog(mactivity, "正在检测版本更新...");
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		// dialog is null when the check started with isshow false.
		if (dialog != null)
			dialog.dismiss();
	}
}
