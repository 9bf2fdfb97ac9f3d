/*
 * Shows the user's personal center: an avatar, the user's name and a settings list whose rows
 * depend on the user role and on whether a teacher is bound. For non-teachers, a POST fetches the
 * teacher relation, stores it, and rebuilds the list once the reply arrives. Tapping the avatar
 * offers gallery or camera; both intents start from the parent activity, so the parent must
 * forward results to My_ActivityResult. A picked or captured image goes to the system crop, and
 * the cropped bitmap is saved under the user's own file name in DCIM. The image is then shown with
 * rounded corners, and init loads the same file again on the next start.
 */
package com.zalrino.lisspeaking.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.adapter.PersonalCenterAdapter;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.BitmapUtil;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.FormatTools;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity {
	@ViewInject(R.id.body_rl)
	RelativeLayout body_rl;
	@ViewInject(R.id.personalCenterlist)
	ListView personalCenterlist;
	@ViewInject(R.id.head_image)
	ImageView head_image;
	@ViewInject(R.id.top_ll)
	LinearLayout top_ll;
	@ViewInject(R.id.name_tv)
	TextView name_tv;// 用户名
	private PersonalCenterAdapter pAdapter;
	/**
	 * Shared Session. This activity stores itself under "PersonalCenterActivity" and the name view
	 * under "truename_tv".
	 */
	private Session se;

	/**
	 * Rebuilt from scratch on every initdate call. Its order must match, row by row, the icon
	 * array that initdate picks.
	 */
	private List<String> titleList = new ArrayList<String>();
	/**
	 * Icons and contents are matched to titleList by position. Role "12" gets 6 rows (textbook,
	 * homework record, account, service, feedback, settings), matching teacherIcons. Role "26"
	 * gets 8 rows, matching studentIcons; other roles get 7 rows without help, matching
	 * otherRoleIcons. contents is sized for the longest case.
	 */
	private int[] teacherIcons = { R.drawable.selet_textbook,
			R.drawable.exercise_record, R.drawable.account, R.drawable.phone,
			R.drawable.feedback, R.drawable.setting_p };
	private int[] studentIcons = { R.drawable.selet_textbook, R.drawable.qr_code,
			R.drawable.exercise_record, R.drawable.account, R.drawable.phone,
			R.drawable.help, R.drawable.feedback, R.drawable.setting_p};
	private int[] otherRoleIcons = { R.drawable.selet_textbook, R.drawable.qr_code,
			R.drawable.exercise_record, R.drawable.account, R.drawable.phone,
			R.drawable.feedback, R.drawable.setting_p};
	/**
	 * One entry for each of the six teacher rows. onCreate replaces element 0 with the grade name.
	 */
	private String[] teacherContents = { "三年级下册", "",
			"", "", "", "" };
	/**
	 * Eight entries. The same array serves the student list (8 rows), the other-role list (7 rows)
	 * and the fallback list.
	 */
	private String[] contents = { "三年级下册", "",
			"", "", "", "", "" ,""};
	private AutoAdapterPage aap = new AutoAdapterPage();
	FormatTools ft = new FormatTools();
	/**
	 * Stays empty until GetTeaRelation's reply supplies an ID. initdate chooses the bind or unbind
	 * row from it.
	 */
	private String RelationID = "";
	/* 用户头像图片 */
	private static final String IMAGE_FILE_NAME = "pic.png";
	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * The crop result comes back under this code and is routed to getImageToView.
	 */
	private static final int RESULT_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activitypersonalcenter);
		// Fills the @ViewInject fields and binds the @OnClick methods. It must run before init
		// touches name_tv or head_image.
		ViewUtils.inject(this);
		se = Session.getSession();
		se.put("PersonalCenterActivity", this);
		init();
		try {
			// Written after init has already built the adapter. If reading the grade name throws,
			// the exception is swallowed and element 0 keeps its default text.
			teacherContents[0] = SharedPreferencesUtil.GetGradeName();
			contents[0] = SharedPreferencesUtil.GetGradeName();
		} catch (Exception e) {
		}

		Session.getSession().put("PersonalCenterActivity", this);
	}

	@OnClick(R.id.body_rl)
	private void body_rl(View v) {

	}

	public void Hidden() {
		body_rl.setVisibility(View.GONE);
		head_image.setVisibility(View.GONE);
	}

	/**
	 * GetTeaRelation runs first. For a teacher it builds the list at once; for others it starts a
	 * request whose every callback calls initdate. The initdate call at the end builds the list
	 * immediately. So a non-teacher sees the bind row, with RelationID still empty, until the
	 * reply rebuilds the list.
	 */
	private void init() {
		GetTeaRelation();
		name_tv.setText(SharedPreferencesUtil.GetTrueName());
		se.put("truename_tv", name_tv);
		// head_path is the DCIM file named after the user ID plus ".png", computed when the object
		// is created. decodeFile gives null when that file is missing or unreadable, which leads
		// to a role image.
		Bitmap bitmap = BitmapFactory.decodeFile(head_path);
		if (bitmap != null) { // 头像不为空
			Drawable drawable = new BitmapDrawable(getResources(), bitmap);
			head_image.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(
					FormatTools.drawableToBitmap(drawable), 2f));

		} else {
			// Any role other than the teacher constant, including an unknown one, gets the student
			// image.
			if (SharedPreferencesUtil.GetUserRole().equals(Configure.TEACHER_ROLE))
				head_image.setImageResource(R.drawable.teacher);
			else
				head_image.setImageResource(R.drawable.student);
		}
		aap.SetSquareViewAdpater(head_image, 0.2f, true);
		aap.SetViewAdapter(top_ll, 0.284f, 0, false);
		aap.SetTextSize(name_tv, 40);

		initdate();
	}

	/**
	 * Clears titleList first, so repeated calls never duplicate rows; a teacher gets two calls in
	 * a row from init. Worked example for a student with an empty RelationID: textbook, follow me,
	 * bind teacher, account, service, help, feedback, settings. That is 8 rows, matching the 8
	 * entries of studentIcons.
	 */
	private void initdate() {
		titleList.clear();
		titleList.add("课本选择");
		try {
			if (SharedPreferencesUtil.GetUserRole().equals(Configure.TEACHER_ROLE)) {// 如果是老师帐号
				titleList.add("布置作业记录");
			} else {
				titleList.add("关注我");
				// An empty RelationID means no teacher is bound, so the row offers binding;
				// otherwise it offers unbinding.
				if(RelationID.equals("")){//添加
					titleList.add("绑定老师");
				}else{
					titleList.add("解除绑定老师");
				}
			}
			titleList.add("账号管理");
			titleList.add("客服中心");
			if (SharedPreferencesUtil.GetUserRole().equals(Configure.STUDENT_ROLE)) {
				titleList.add("帮助中心");
			}
			titleList.add("反馈意见");
			titleList.add("系统设置");
			if (SharedPreferencesUtil.GetUserRole().equals(Configure.TEACHER_ROLE))
				pAdapter = new PersonalCenterAdapter(this, teacherIcons, titleList,
						teacherContents);
			else
				pAdapter = new PersonalCenterAdapter(this, SharedPreferencesUtil.GetUserRole().equals(Configure.STUDENT_ROLE)
						? studentIcons : otherRoleIcons, titleList, contents);
		} catch (Exception e) {
			// Reached if a role lookup throws. These three rows are appended after whatever rows
			// were added before the exception, and are paired with studentIcons and contents.
			titleList.add("账号管理");
			titleList.add("反馈意见");
			titleList.add("当前版本");
			pAdapter = new PersonalCenterAdapter(this, studentIcons, titleList,
					contents);
		}
		personalCenterlist.setDivider(null);
		personalCenterlist.setAdapter(pAdapter);
	}
	
	/**
	 * Returns the package's versionName, or "1.0" if the package lookup throws.
	 */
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

	private void GetTeaRelation() {
		// Teachers have no relation to fetch, so only the list is built. Others POST their own
		// user ID as SelfID.
		if (SharedPreferencesUtil.GetUserRole().equals(Configure.TEACHER_ROLE)) {// 如果是老师帐号
			initdate();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("SelfID", SharedPreferencesUtil.GetUserID());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetTeaRelation, params,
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
						Log.e("获取老师关系", "aaaaaaaaaaaaaaaa>==" + responseInfo.result);
						try {
							JSONObject jb = new JSONObject(responseInfo.result);
							// A missing data key throws here and lands in the catch block. That
							// block clears the stored relation, just as the else branch does.
							String result = jb.getString("data");

							if (result != null) {
								JSONObject relation = new JSONObject(result);
								RelationID = relation.getString("ID");
								Log.e("获取老师关系", "RelationID==" + RelationID);
								// 是否允许老师把自己解绑
								SharedPreferencesUtil.saveISRemoveRelation(relation
										.getString("Message"));
								SharedPreferencesUtil.saveRelationID(
										relation.getString("OtherID"),
										relation.getString("SelfID"),
										RelationID);
								// Every branch, including the catch and onFailure, ends in
								// initdate, so the bind/unbind row always reflects the latest
								// RelationID.
								initdate();
							} else {
								Log.e("获取老师关系", "Relationoyyy==" + RelationID);
								SharedPreferencesUtil.saveRelationID("", "", "");
								initdate();
							}
						} catch (Exception e) {
							Log.e("获取老师关系", "RelationID00==" + RelationID);
							SharedPreferencesUtil.saveRelationID("", "", "");
							initdate();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The list is rebuilt before any toast. Only a msg equal to the
						// socket-timeout text shows a toast; other failures stay silent.
						initdate();
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(getApplicationContext(),
									"网络连接超时");
						}
					}
				});
	}

	/**
	 * Index 0 is the gallery and index 1 the camera, matching the which cases in Dialog_Image.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 头像名称 */
	private String head_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ "/"
			+ SharedPreferencesUtil.GetUserID() + ".png";

	@OnClick(R.id.head_image)
	private void head_image(View v) {
		Dialog_Image();
	}

	private void Dialog_Image() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设定文件类型
							intentFromGallery
									.setAction(Intent.ACTION_PICK);
							// Started from the parent activity, so the result reaches the parent's
							// onActivityResult, not this activity's.
							PersonalCenterActivity.this.getParent().startActivityForResult(
									intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
							// The camera writes the full image to DCIM/pic.png. The CAMERA branch
							// of My_ActivityResult reads that same path.
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(path,
											IMAGE_FILE_NAME)));
							PersonalCenterActivity.this.getParent().startActivityForResult(
									intentFromCapture, CAMERA_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Entry point for forwarded results; a RESULT_CANCELED result is ignored. The chain is gallery
	 * or camera, then crop, then the crop result, which is saved and shown.
	 */
	public void My_ActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != Activity.RESULT_CANCELED) {

			switch (requestCode) {
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case IMAGE_REQUEST_CODE:
				// The gallery returns the chosen image's URI in data, and that URI goes to the
				// crop.
				startPhotoZoom(data.getData());// 对裁剪图片进行处理，结果剪切返回
				break;
			case CAMERA_REQUEST_CODE:
				// The camera result carries its image in the fixed file, not in data, so the path
				// is rebuilt here.
				File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/"
						+ IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile)); // 对裁剪图片进行处理，结果剪切返回
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Asks for a 1:1 crop at 350 by 350. With return-data set to true, the cropped bitmap comes
	 * back in the extras under "data", which getImageToView reads. The request code routes that
	 * result to the RESULT_REQUEST_CODE branch.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "false");// 裁剪
		intent.putExtra("aspectX", 1); // 输出宽高比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // 不进行人脸检测
		// 调用系统支持的剪裁功能
		getParent().startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	@SuppressLint("NewApi")
	private void getImageToView(Intent data) {

		// Saves the bitmap as PNG to head_path; the quality value 80 is ignored because PNG is
		// lossless. try-with-resources closes the stream. Write errors are only printed, and the
		// bitmap is still displayed.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			File headFile = new File(head_path);

			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(headFile))) {
				photo.compress(Bitmap.CompressFormat.PNG, 80, bos);

				bos.flush();
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			Drawable drawable = new BitmapDrawable(getResources(), photo);
			// Uses the same rounding radius of 2f as init, so a new image and a reloaded saved
			// image look the same.
			head_image.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(
					FormatTools.drawableToBitmap(drawable), 2f));
		}
	}
}
