/*
 * Shows a student's homework records as a timeline list and lets each row open a report, start the
 * exercise or download and unpack the unit's resource package. getView builds each row once per
 * position and caches it in imap; the row's status, colours and button text come from comparing a
 * fixed "today" number with the row's end number and from the record's submit and do flags. A bar
 * tap calls GridHolder.geturl, which asks the server for a download URL and MD5, saves both in the
 * unit table and queues the file with DownloadManager. Download events reach the row through
 * DownloadRequestCallBack, which finds its GridHolder through a weak user tag and calls refresh.
 * At 100 percent, refresh checks the MD5 and either starts zip extraction or resets the row.
 * Per-unit state is shared through Session under the keys "md5error_<unitId>" ("true" or "false")
 * and "downlaod_progressbar_<unitId>".
 */
package com.zalrino.lisspeaking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.ExerciseActivity;
import com.zalrino.lisspeaking.activity.StudentWorkRecordaActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.activity.WorkReportActivity;
import com.zalrino.lisspeaking.dao.UnitInfoDataProcess;
import com.zalrino.lisspeaking.data.StuWorkRecorda;
import com.zalrino.lisspeaking.data.UnitInfo;
import com.zalrino.lisspeaking.download.DownloadInfo;
import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.util.ZipExtractorList;
import com.zalrino.lisspeaking.util.ZipExtractorTask;
import com.zalrino.lisspeaking.widgets.MyProgressBar;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 学生作业记录的adapter类
 *
 */
@SuppressLint("ResourceAsColor")
public class StuWorkRecordAdapter extends LisSpeakingBaseAdapter {
	/**
	 * Log tag for this adapter's own messages; several other log calls use literal tags instead.
	 */
	private String TAG="StuWorkRecordAdapter";
	/**
	 * Application context, used for toasts, network checks and intents; intents started from it
	 * carry FLAG_ACTIVITY_NEW_TASK because it is not an activity context.
	 */
	private Context mcontext;
	// 作业记录的List集合
	private List<StuWorkRecorda> workreportinfo_list = new ArrayList<StuWorkRecorda>();
	/**
	 * Scaling helper applied to a row's views only when the row is first inflated.
	 */
	private AutoAdapterPage aap = new AutoAdapterPage();
	private UnitInfoDataProcess udp = null;
	private LayoutInflater inflater;
	private DownloadManager downloadManager;
	/**
	 * Digits cut from the constructor's datetime argument, between its last "(" and last ")".
	 */
	private String datetime="";
	/**
	 * Reference value set once in the constructor and never updated; a row is in time when today
	 * <= its end value.
	 */
	private long today;
	/**
	 * Built with the activity rather than the application context because a dialog needs an
	 * activity window; Loading shows it and disMissDialog closes it.
	 */
	private MyProgressDialog dialog;
	/**
	 * Weak so the adapter does not keep the activity alive; get() returns null once the activity
	 * is collected, and the exercise launch and the refresh toasts call it without a check.
	 */
	WeakReference<StudentWorkRecordaActivity> mActivity;
	/**
	 * Maps position to the row view built for it. Rows are not recycled through convertView: each
	 * position is inflated once, and later calls only reapply the download state, so text and
	 * colours set at inflate are never recomputed.
	 */
	HashMap<Integer, View> imap=new HashMap<Integer, View>();
	/**
	 * Process-wide key/value store, shared with other screens through keys such as
	 * "ViewPager_MainActivtiy".
	 */
	private Session ss=Session.getSession();
	/**
	 * Requires datetime to hold a parseable long between its last "(" and last ")"; otherwise
	 * substring or parseLong throws. Example: "x(12345)y" gives "12345", so today is 12345.
	 */
	public StuWorkRecordAdapter(StudentWorkRecordaActivity activity,List<StuWorkRecorda> mworkreportinfo_list,String datetime) {
		mcontext = activity.getApplicationContext();
		udp = new UnitInfoDataProcess(mcontext);
		dialog=new MyProgressDialog(activity, "获取下载数据中...");
		mActivity=new WeakReference<StudentWorkRecordaActivity>(activity);
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stored by reference, not copied; changes made by the caller show after
		// notifyDataSetChanged.
		this.workreportinfo_list = mworkreportinfo_list;
		// Shared download manager; getView and the holders look entries up by unit id string.
		downloadManager = DownloadService.getDownloadManager(mcontext);
		this.datetime=datetime.substring(datetime.lastIndexOf("(")+1,
				datetime.lastIndexOf(")"));
		today=Long.parseLong(this.datetime);
	}

	@Override
	public int getCount() {

		return workreportinfo_list.size();
	}

	@Override
	public Object getItem(int arg0) {

		return workreportinfo_list.get(arg0);
	}

	/**
	 * The position doubles as the id, so ids are stable only while the list order is.
	 */
	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		final StuWorkRecorda wr = workreportinfo_list.get(position);
		// 根据unitid在下载管理类中，获取下载数据
		DownloadInfo downloadInfo = downloadManager
				.getDownloadInfo(wr.getUnitID() + "");
		// First call for this position: inflate, bind views and fill every field; later calls take
		// the else branch.
		if (imap.get(position) == null) {
			convertView = inflater.inflate(R.layout.item_workrecord_timeline,
					null);
			holder = new GridHolder();
			ViewUtils.inject(holder, convertView);
			holder.unit_tv.setText(wr.getTaskTitle());
			// A null star count is shown as "0".
			if( wr.getGetStars()==null ){
				holder.sweet_tv.setText("0");
			}
			else {
				holder.sweet_tv.setText(wr.getGetStars()+"");
			}
			holder.releasedata_tv.setText("作业截止时间:"+Util.numToDate(wr.getEndDate()));
			// The cast drops the fraction, so 89.9 shows as "89分".
			holder.score_tv.setText(((int) wr.getStuScore()) + "分");
			// Same "(…)" extraction as the constructor, so every record's end date must contain a
			// long between its last parentheses.
			String endMillis=wr.getEndDate().substring(wr.getEndDate().lastIndexOf("(")+1,
					wr.getEndDate().lastIndexOf(")"));
			long enddate=Long.parseLong(endMillis);
			// The holder keeps the record and end value because geturl and refresh need the unit
			// id later.
			holder.setWorkRecord(wr,enddate);
			// A row whose unit already has a download shows its progress at once.
			if (downloadInfo != null) {
				holder.update(downloadInfo);
			}
			// The first row hides view_1, the segment drawn above the dot.
			if (position == 0) {
				holder.view_1.setVisibility(View.INVISIBLE);
			}
			//today<=enddate   today小于endata说明还没到作业的截止时间，则可以继续做或进行中
			// today>enddate 已过截至时间。
			if (wr.getIsSubmit().equals("1")) { // 已做完了，显示成绩
				holder.completion_tv.setVisibility(View.GONE);
				holder.workfinish_tv.setVisibility(View.GONE);
				holder.score_tv.setVisibility(View.VISIBLE);
				holder.sweet_tv.setVisibility(View.VISIBLE);
				holder.sweet_iv.setVisibility(View.VISIBLE);
				holder.image.setBackgroundResource(R.drawable.graydot);
				holder.dowork_bt.setText("作业报告");
				holder.dowork_bt.setBackgroundResource(R.drawable.greendbutton);
				holder.downlaod_progressbar.setVisibility(View.GONE);
			}else if( today<=enddate && wr.getIsDo().equals("1") && wr.getIsSubmit().equals("0") ){
				       holder.completion_tv.setText("未完成");
				       holder.completion_tv.setTextColor(Color.parseColor("#FF6666"));
				       holder.workfinish_tv.setBackgroundResource(R.drawable.sadface);
				       holder.image.setBackgroundResource(R.drawable.red_circledot);
				       holder.dowork_bt.setText("继续作业");
				       holder.dowork_bt.setBackgroundResource(R.drawable.btn_yellow);
				       holder.downlaod_progressbar.setProgress(0);
				       holder.downlaod_progressbar.Settext("下载作业");
				       holder.downlaod_progressbar.setBitMap(R.drawable.dialog_tips_confirm_default);
			}else if( wr.getIsDo().equals("0") && today<=enddate ){//以前没做，现在要做
				       holder.completion_tv.setText("赶快去做作业吧！");
				       holder.completion_tv.setTextColor(Color.parseColor("#3D3C3C"));
				       holder.workfinish_tv.setBackgroundResource(R.drawable.happyfase);
				       holder.image.setBackgroundResource(R.drawable.greendot);
				       holder.downlaod_progressbar.setProgress(0);
				       holder.downlaod_progressbar.Settext("下载作业");
				       holder.downlaod_progressbar.setBitMap(R.drawable.dialog_tips_confirm_default);
			}else if( today>enddate && wr.getIsSubmit().equals("0") ){
				holder.completion_tv.setText("作业已过期");
				holder.image.setBackgroundResource(R.drawable.graydot);
				holder.completion_tv.setTextColor (Color.parseColor("#cccccc"));
			    holder.workfinish_tv.setBackgroundResource(R.drawable.overdue);
				holder.dowork_bt.setVisibility(View.VISIBLE);
				holder.dowork_bt.setText("补做作业");
				holder.dowork_bt.setBackgroundResource(R.drawable.btn_red);
				holder.downlaod_progressbar.setProgress(0);
			    holder.downlaod_progressbar.Settext("下载作业");
			    holder.downlaod_progressbar.setBitMap(R.drawable.dialog_tips_confirm_default);
			}
			// Score bands: 90 and up, 70 to under 90, 60 to under 70, under 60. Example: 75 fails
			// the first two tests and takes the third.
			if( wr.getStuScore()>=90 ){
			    holder.score_tv.setTextColor(Color.parseColor("#2ECABF"));
			}
			else if( wr.getStuScore()>=60 && wr.getStuScore()<70 ){
				holder.score_tv.setTextColor(Color.parseColor("#F5BB1C"));
			}
			else if( wr.getStuScore()>=70 && wr.getStuScore()<90 ){
				holder.score_tv.setTextColor(Color.parseColor("#05AFF6"));
			}
			else if( wr.getStuScore()<60 ){
				holder.score_tv.setTextColor(Color.parseColor("#FF6666"));
			}
			//作业布局 dowork_bt按钮  downlaod_progressbar  进度下载的大小
			aap.SetViewAdapter(holder.dowork_bt, 0.052f,0.27f, false);
			aap.SetViewAdapter(holder.downlaod_progressbar, 0.052f,0.27f, false);
			aap.SetSquareViewAdpater(holder.workfinish_tv, 0.1f, true);
			aap.SetSquareViewAdpater(holder.sweet_iv, 0.06f, true);
			aap.SetViewAdapter(holder.item_workrecord_rl, 0.245f,0, true);
			aap.SetViewAdapter(holder.view_2, 0.245f,0, true);
			aap.SetTextSize(holder.dowork_bt, 40);
			aap.SetTextSize(holder.releasedata_tv, 40);
			aap.SetTextSize(holder.unit_tv, 40);
			aap.SetTextSize(holder.score_tv, 55);
			aap.SetTextSize(holder.sweet_tv, 55);
			aap.SetTextSize(holder.completion_tv, 40);
			aap.SetTextSize(holder.todaywork_tv, 40);
			//下载进度条文字大小
			holder.downlaod_progressbar.settextSize(aap.getextSize(30));
			convertView.setTag(holder);
			// Caches the row so this position is never inflated again.
			imap.put(position, convertView);
		} else {
			// Cached row: only the download state is refreshed; titles, colours and status stay as
			// first set.
			convertView=imap.get(position);
			holder = (GridHolder) convertView.getTag();
			if (downloadInfo != null) {
				holder.update(downloadInfo);
			}
		}
		// Final copy of the holder for the anonymous listeners below.
		final GridHolder holderRef = holder;
		//当前的作业（单元）
		holder.dowork_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a network nothing happens beyond the toast, including for the report
				// button.
				if (!NetWorkHelper.IsHaveInternet(mcontext)) {
					Toast_Util.ToastString(mcontext, R.string.no_network);
					return;
				}
				// The action is chosen from the button's current text, so these literals must
				// match the texts set in the status branches.
				if (holderRef.dowork_bt.getText().toString().equals("作业报告")) {
					Intent intent = new Intent(mcontext, WorkReportActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("SubmitDate",wr.getSubmitDate());
					intent.putExtra("QuestionTimes",wr.getQuestionTimes());
					intent.putExtra("ID", wr.getID());
					intent.putExtra("Title",wr.getTaskTitle());
					intent.putExtra("StuTaskID", wr.getTaskID());
					intent.putExtra("unitId", wr.getUnitID() + "");
					mcontext.startActivity(intent);
				} else if ( holderRef.dowork_bt.getText().toString().equals("继续作业")
						|| holderRef.dowork_bt.getText().toString().equals("去做作业")
						|| holderRef.dowork_bt.getText().toString().equals("补做作业") ) {
					// Folder for this unit on external storage; any file inside counts as a
					// finished download.
					String topath = Environment.getExternalStorageDirectory()
							+ Configure.MAIN_FOLDER_URL + wr.getUnitID();
					int count = Util.getFileNum(topath);
					// 判定下载完成没
					if (count > 0) {
						MobclickAgent.onEvent(mcontext, "do_task");
						Intent intent = new Intent(mcontext,ExerciseActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("stuTaskId", wr.getTaskID());
						intent.putExtra("ID", wr.getID());
						intent.putExtra("unitId", wr.getUnitID() + "");
						intent.putExtra("IsSubmit", "0");
						mcontext.startActivity(intent);
						// Closes this screen and the main pager screen held in Session so the
						// exercise screen is shown on its own; mActivity.get() must not be null
						// here.
						mActivity.get().finish();
						ViewPager_MainActivtiy.isstopdownload=false;
						ViewPager_MainActivtiy viewpager=(ViewPager_MainActivtiy)ss.get("ViewPager_MainActivtiy");
						if(viewpager!=null){
							viewpager.finish();
						}
					} else {// 没有下载完成，进入下载
						try {
							if (downloadInfo != null) {
								downloadManager.removeDownload(downloadInfo);
							}
							ss.put("md5error_"+wr.getUnitID(), "false");
							holderRef.md5error=false;
							holderRef.isdownloadfinish=false;
							holderRef.downlaod_progressbar.setProgress(0);
							holderRef.downlaod_progressbar.Settext("下载作业");;
							holderRef.downlaod_progressbar.setVisibility(View.VISIBLE);
							holderRef.dowork_bt.setVisibility(View.GONE);
						} catch (DbException e) {
							e.printStackTrace();
							Log.e(TAG, "=ddddddddddddd==下载失败"+"22==="+e);
						}
						Toast_Util.ToastString(mcontext, "请先下载"+wr.getKeyWord()+"资源。");
						// Redraws the list; cached rows only rerun update, and visibility changes
						// made above persist.
						notifyDataSetChanged();
					}
				}
			}
		});
		//重新下载，点击下载管理章节资源
		holder.downlaod_progressbar
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No download for the unit: fetch a new URL. A session error of "true":
						// refetch as well. Otherwise, if the holder already holds the download,
						// mark it "1" and let start toggle it; if not, refetch.
						if (downloadInfo != null) {
							String md5error=(String) ss.get("md5error_"+wr.getUnitID());
							if( md5error!=null && md5error.equals("true") ){
								ss.put("md5error_"+wr.getUnitID(), "false");
								holderRef.downloadInfo= downloadManager.getDownloadInfo(wr.getUnitID()+ "");
								holderRef.md5error=false;
								holderRef.geturl(wr.getUnitID()+"");;
							}else {
								if(holderRef.downloadInfo!=null ){
									// Marks the manager's entry as active before start pauses or
									// resumes it.
									downloadInfo.setDownloadstate("1");
									holderRef.start();
								}else {
									ss.put("md5error_"+wr.getUnitID(), "false");
									holderRef.downloadInfo= downloadManager.getDownloadInfo(wr.getUnitID()+ "");
									holderRef.md5error=false;
									holderRef.geturl(wr.getUnitID()+"");;
								}
							}
						} else {
							holderRef.md5error=false;
							holderRef.geturl(wr.getUnitID() + "");
						}
					}
				});

		// For an active download with a live handler, makes sure its ManagerCallBack forwards to a
		// DownloadRequestCallBack, then points that callback's user tag at this row's holder.
		if (downloadInfo != null) {
			if (!downloadInfo.getDownloadstate().equals("0")) {
				HttpHandler<File> handler = downloadInfo.getHandler();
				if (handler != null) {
					RequestCallBack<File> callBack = handler.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
						if (managerCallBack.getBaseCallBack() == null) {
							managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
						}
					}
					// Held weakly so the callback does not keep a discarded holder alive. Another row of the
					// same unit does not take it from the shown row whose bar started the download.
					View startedBar = (View) ss.get("downlaod_progressbar_" + wr.getUnitID());
					if (startedBar == null || startedBar == holder.downlaod_progressbar
							|| !startedBar.isAttachedToWindow()) {
						callBack.setUserTag(new WeakReference<GridHolder>(holder));
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Row view references, filled by ViewUtils.inject from the annotated ids, plus the row's
	 * download state.
	 */
	private class GridHolder {
		@ViewInject(R.id.releasedata_tv)
		TextView releasedata_tv;
		@ViewInject(R.id.sweet_tv)
		TextView sweet_tv;

		@ViewInject(R.id.score_tv)
		TextView score_tv;

		@ViewInject(R.id.dowork_bt)
		Button dowork_bt;

		@ViewInject(R.id.todayworkunit_tv)
		TextView unit_tv;

		@ViewInject(R.id.completion_tv)
		TextView completion_tv;

		@ViewInject(R.id.workfinish_tv)
		TextView workfinish_tv;

		@ViewInject(R.id.todaywork_tv)
		TextView todaywork_tv;

		@ViewInject(R.id.downlaod_progressbar)
		MyProgressBar downlaod_progressbar;

		@ViewInject(R.id.item_workrecord_rl)
		RelativeLayout item_workrecord_rl;

		@ViewInject(R.id.view_2)
		View view_2;

		@ViewInject(R.id.image)
		ImageView image;

		@ViewInject(R.id.view_1)
		View view_1;

		@ViewInject(R.id.sweet_iv)
		ImageView sweet_iv;

		private long enddate;
		StuWorkRecorda mswr;
		public void setWorkRecord(StuWorkRecorda workRecord,long endDate){
			this.mswr=workRecord;
			this.enddate=endDate;
		}
		/**
		 * Null until update runs or the bar click sets it; refresh sets it back to null after
		 * removing a failed or corrupt download.
		 */
		private DownloadInfo downloadInfo;
		/**
		 * MD5 reported by the server; refresh overwrites it with the value stored in the unit
		 * table before checking the file.
		 */
		String MD5="";
		String OperateDate="";
		/**
		 * Guards completion handling so verification runs at most once per finished download;
		 * reset whenever a new download begins or fails.
		 */
		boolean isdownloadfinish=false;
		/**
		 * Row-local error flag: it blocks completion handling, and while it is true refresh does
		 * not redraw the list.
		 */
		boolean md5error=false;
		/**
		 * 获取下载路径
		 * @param UnitID 单元ID
		 */
		public void geturl(String UnitID){
			// When Util.getSDFreeSize returns less than 3, nothing is requested.
			if(Util.getSDFreeSize()<3 ){
				Toast_Util.ToastString(mcontext, "内存卡空间不足。");
				return;
			}else{
				    // Shows 3 at once; refresh only writes percentages above 3, so the bar stays
				    // at 3 until the download passes it, for example at 2 percent.
				    downlaod_progressbar.setProgress(3);
		    		ss.put("md5error_"+mswr.getUnitID(), "false");
			        // Records this bar as the one that started the unit's download; getView uses
			        // it to decide which holder gets the callback, and the FAILURE branch of
			        // refresh resets it.
			        ss.put("downlaod_progressbar_"+mswr.getUnitID(), downlaod_progressbar);
				    isdownloadfinish=false;
					RequestParams params = new RequestParams();
					params.addBodyParameter("UnitID", UnitID);
					Loading();
					HttpUtils http = new HttpUtils();
					// The response must be JSON with Success and ErrorMsg, and on success Data,
					// MD5 and OperateDate; a missing key throws, and the catch below closes the
					// dialog.
					http.send(HttpRequest.HttpMethod.POST,
							Configure.DownLoadFiles,
							params, new RequestCallBack<String>() {
								@Override
								public void onStart() {
								}
								@Override
								public void onLoading(long total, long current,boolean isUploading) {

								}
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									Log.e(TAG, "获取下载路径result=="+result);
									try {
										JSONObject jsonObject = new JSONObject(result);
										boolean success = jsonObject.getBoolean("Success");
										String errorMsg = jsonObject.getString("ErrorMsg");
										if (success) {
											String downloadUrl = jsonObject.getString("Data");
											MD5 = jsonObject.getString("MD5");
											OperateDate = jsonObject.getString("OperateDate");
											Log.e("ppppppppppppppppppp", "==murl==" + downloadUrl);
											// Local file name is the URL's last path segment under
											// UnitDownloadAdapter.frompath. Example: ".../a/b.zip"
											// gives frompath + "b.zip".
											String topath = UnitDownloadAdapter.frompath+ downloadUrl.substring( downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
											// Creates or updates the unit row so refresh can later
											// find the file path and expected MD5.
											UnitInfo unitInfo = udp.getUnitInfoById(mswr.getUnitID() + "");
											Log.e("ppppppppppppppppppp", "==muInfo==" + unitInfo);
											if (unitInfo == null) {
												UnitInfo newUnitInfo = new UnitInfo();
												newUnitInfo.setID(UnitID);
												newUnitInfo.setFilename(topath);
												newUnitInfo.setMd5(MD5);
												udp.AddUnitInfo(newUnitInfo);
											} else {
												unitInfo.setFilename(topath);
												unitInfo.setMd5(MD5);
												udp.updateUnitInfo(unitInfo);
											}
											Log.e("ppppppppppppppppppp", "==topath==" + topath);
											try {
												// Registered under the unit id, which getView uses
												// to look the download up again.
												downloadManager.addNewDownload(downloadUrl, UnitID, topath,
														true, false,null);
											} catch (DbException e) {
												Log.e("================", "===========9999=下载错误=" + e);
												disMissDialog();
											}
											// The loading dialog is not closed here once the download
											// is added. The first refresh from its callback closes it.
											notifyDataSetChanged();
										} else {
											Toast_Util.ToastString(mcontext, errorMsg);
											disMissDialog();
										}
									} catch (Exception e) {
										Log.e(TAG, "==========" + e);
										disMissDialog();
									}
								}

								@Override
								public void onFailure(HttpException error,String msg) {
									Log.e(TAG, "获取下载路径error==" + msg);
									// Resets the bar; the toast wording depends on whether msg
									// equals the timeout exception name.
									downlaod_progressbar.setProgress(0);
								    downlaod_progressbar.Settext("下载作业");
									if( msg.equals("java.net.SocketTimeoutException") ){
										Toast_Util.ToastString(mcontext,
												"网络连接超时");
									}
									else {
										Toast_Util.ToastString(mcontext,
												"网络连接失败");
									}
								    disMissDialog();
								}
							});
			}
		}
		/**
		 * Pauses a running download or resumes a stopped one; downloadInfo must be set. WAITING
		 * and STARTED attach the callback and fall through into LOADING, so every running state
		 * ends in stopDownload.
		 */
		public void start() {
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
				case WAITING:
				case STARTED:
					// 挂上回调后继续往下执行停止下载
					Log.e("ssssssssssssss", "EEEEEEEEEEEEEEEE开始下载=");
					HttpHandler<File> handler = downloadInfo.getHandler();
					if (handler != null) {
						RequestCallBack<File> callBack = handler.getRequestCallBack();
						if (callBack instanceof DownloadManager.ManagerCallBack) {
							DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
							if (managerCallBack.getBaseCallBack() == null) {
								managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
							}
						}
						callBack.setUserTag(new WeakReference<GridHolder>(this));
						// There is no break, so execution continues into the stop even when the
						// handler is null.
						notifyDataSetChanged();
					}
				case LOADING:
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
						Log.e("================", "============停止下载错误="+e);
					}
					break;
				case FAILURE:
				case CANCELLED:
					try {
						// Resumes with a new callback whose user tag is not set here; the tag is
						// set by the getView that notifyDataSetChanged triggers.
						downloadManager.resumeDownload(downloadInfo,new DownloadRequestCallBack());
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
						Log.e("================", "============下载错误="+e);
					}
					notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
		/**
		 * Stores the download and turns any state other than "0" into "1" before redrawing the
		 * bar.
		 */
		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;

			if( !downloadInfo.getDownloadstate().equals("0") ){
			    downloadInfo.setDownloadstate("1");
			}

			refresh();

		}

		/**刷新进度条*/
		public void refresh() {
			// Closes the loading dialog that geturl left open, on the first refresh after the
			// download is added.
			disMissDialog();
			int percent=0;
			String savedMd5error=(String) ss.get("md5error_"+mswr.getUnitID());
			if( savedMd5error==null ){
				savedMd5error="false";
			}
			if( savedMd5error.equals("false") ){
				if( downloadInfo.getFileLength()>0 ){
					// Integer percentage from bytes done over file length. Example: 512 of 1024
					// gives 50; an unknown length (0 or less) keeps 0.
					percent=(int) (downloadInfo.getProgress()*100/downloadInfo.getFileLength());
					if( percent>3 ) {
						downlaod_progressbar.setProgress(percent);
					}
				}
			}
			Log.e(TAG, "=====================progress=="+percent );
			Log.e(TAG, "=====================isdownloadfinish=="+isdownloadfinish );
			Log.e(TAG, "=====================md5error=="+md5error );
			// isdownloadfinish makes verification and extraction run at most once per completed
			// download. percent stays 0 when the session flag is "true" or the file length is unknown,
			// so those cases never get here.
			if( percent==100 && isdownloadfinish==false && !md5error  ){
				//判断下载的是否完整
				downlaod_progressbar.setVisibility(View.GONE);
				dowork_bt.setVisibility(View.VISIBLE);
				isdownloadfinish=true;
				Log.e(TAG+"==mActivity="+mActivity, "准备开始解压=="+downloadInfo.getState().toString().equals("SUCCESS"));
				// When the state reads SUCCESS this block is skipped, and only the bar-to-button
				// swap and the flag above take effect.
				if( !downloadInfo.getState().toString().equals("SUCCESS") ){
				// Extraction target is a folder named after the unit id under
				// UnitDownloadAdapter.frompath.
				String topath = UnitDownloadAdapter.frompath + mswr.getUnitID() + "/";
				UnitInfo unitInfo = udp.getUnitInfoById(mswr.getUnitID() + "");
				// Relies on the unit row written by geturl; a missing row makes getFilename throw
				// here.
				String frompath = unitInfo.getFilename();
				File file = new File(unitInfo.getFilename());
				String fileMd5 = "";
				try {
					// If reading the file fails, fileMd5 stays empty and the comparison below
					// decides.
					fileMd5 = Util.getFileMD5String(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				MD5 = unitInfo.getMd5();
				// A match starts extraction; a mismatch deletes the file and resets the row.
				boolean md5Matches = Util.checkPassword(fileMd5, MD5);
				if (md5Matches) {
					md5error=false;
					ss.put("md5error_"+mswr.getUnitID(), "false");
					try {
						ZipExtractorTask task = new ZipExtractorTask(frompath,topath, mActivity.get(), true);
						ZipExtractorList zel = ZipExtractorList.getZipExtractorList();
						// The task is queued in the shared ZipExtractorList rather than run here.
						zel.startzip(task);
					} catch (Exception e) {
						  Log.e(TAG, "=========解压错误======"+e);
					}
				}else{
					// Sets the session flag to "true" so the next bar tap takes the refetch
					// branch; the download record is removed so a new one can be added.
					ss.put("md5error_"+mswr.getUnitID(), "true");
					Util.deleteFile(file);
					Toast_Util.ToastString(mActivity.get(),"资源包数据不全,请重新下载。");
					downlaod_progressbar.setProgress(0);
					downlaod_progressbar.setVisibility(View.VISIBLE);
					downlaod_progressbar.Settext("下载作业");
					Log.e("2222222222222222","资源包数据不全,请重新下载---");
					dowork_bt.setVisibility(View.GONE);
					md5error=true;
                    isdownloadfinish=false;
					try {
						downloadManager.removeDownload(downloadInfo);
						downloadInfo=null;
					} catch (DbException e) {
						e.printStackTrace();
						Log.e("2222222222222222","wwwwwwwwwwwwwwwwwww---"+e);
					}
				}
				}//end   if( !downloadInfo.getState().toString().equals("SUCCESS") )
			}
			Log.d("================", "========md5error========="+md5error);
			if( !md5error ){
			      notifyDataSetChanged();
			}
			// Maps the download state onto the bar: running states show as not paused, failure
			// resets, cancel shows "继续".
			if (downloadInfo != null) {
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
					case WAITING:
						Log.e("WAITINGWAITINGWAITINGWAITING", "下载状态=暂停=");
						downlaod_progressbar.setpause(false);
						break;
					case STARTED:
						Log.e("STARTEDSTARTEDSTARTED", "下载状态=暂停=");
						downlaod_progressbar.setpause(false);
						break;
					case LOADING:
						Log.e("LOADINGLOADINGLOADING", "下载状态=暂停=");
						downlaod_progressbar.setpause(false);
						break;
					case FAILURE:
						  //下载失败
						  md5error=true;
						  isdownloadfinish=false;
						  dowork_bt.setVisibility(View.GONE);
					      // Replaces this holder's bar with the bar stored in Session for the
					      // unit, the one that started the download, and resets that one; if no
					      // bar was stored, the next line throws.
					      downlaod_progressbar=(MyProgressBar)ss.get("downlaod_progressbar_"+mswr.getUnitID());
						  downlaod_progressbar.setProgress(0);
						  downlaod_progressbar.Settext("下载作业");
						  downlaod_progressbar.setVisibility(View.VISIBLE);
						  ss.put("md5error_"+mswr.getUnitID(), "true");
					      Toast_Util.ToastString(mcontext,"下载失败,请重新下载！");
						try {
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
							Log.e(TAG, "=ddddddddddddd==下载失败22==="+e);
						}
						// Cleared so later refreshes of this holder skip the state switch.
						downloadInfo=null;
						break;
					case CANCELLED:
						Log.e("CANCELLEDCANCELLED", "下载状态=继续=");
						// A paused download shows "继续" unless the row is in error.
						if( !md5error ) {
							downlaod_progressbar.setpause(true);
							downlaod_progressbar.Settext("继续");
						}
						break;
					default:
						break;
				}
			}

		}
	}

	/**
	 * Forwards every download event to the holder held weakly in userTag, which is set by getView
	 * or start, and calls its refresh.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		private void refreshListItem() {
			try {
				if (userTag != null) {
					// Unchecked cast; userTag is only ever set to a WeakReference<GridHolder> in
					// this adapter.
					WeakReference<GridHolder> tag = (WeakReference<GridHolder>) userTag;
					GridHolder holder = tag.get();
					// A holder that has been collected is skipped without error.
					if (holder != null) {
						holder.refresh();
					}
				}
			} catch (Exception e) {
				 // Exceptions from refresh are logged and swallowed, so they do not reach the
				 // download manager.
				 Log.e(TAG, "=============%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%=========="+"e="+e);
			}
		}
		@Override
		public void onStart() {
			refreshListItem();
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
	/**
	 * loading
	 */
	private void Loading(){
		// Shows the dialog only if it is not already showing and makes it non-cancelable;
		// exceptions from showing are swallowed, so the request still goes out.
		try {
			if (!dialog.isShowing()) {
				dialog.show();
				dialog.setCancelable(false);
			}
		}catch (Exception ee){

		}
	}
	/**
	 * 去掉Dialog
	 */
	private void disMissDialog(){
		// Checks isShowing first, so the repeated calls from refresh on every download event are
		// harmless.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
