/*
 * Backs the personal centre menu. Icons, titles and contents are parallel arrays indexed by row
 * position, and the row's displayed title decides what a tap does. The title and content views of
 * row index 2 are published through Session so another screen can relabel that row after binding a
 * teacher. Because taps read the label from the view, that relabel also changes the action.
 * Unbinding goes through a confirmation dialog, a permission value saved in preferences and a
 * server request. On success the saved relation is cleared and the row title reverts to binding.
 */
package com.zalrino.lisspeaking.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.BinDingTeacherActivity;
import com.zalrino.lisspeaking.activity.PersonalCenterActivity;
import com.zalrino.lisspeaking.activity.SelectCourseActivity;
import com.zalrino.lisspeaking.activity.SysSetingActivity;
import com.zalrino.lisspeaking.activity.UpdateUserInfo;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.UpdataVersionDialog;
import com.zalrino.renjiao.pep.lisspeaking.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心菜单的adapter类。图标、标题、内容按位置对应；每行的点击在这里处理。
 * 第3行的标题和内容控件放进 Session（"3_title"、"3_content"），绑定老师成功后会改它们。
 */
public class PersonalCenterAdapter extends LisSpeakingBaseAdapter {
	/**
	 * Held as the activity, not a plain Context, because rows call its getVersion and Hidden and
	 * start screens from it.
	 */
	private PersonalCenterActivity activity;
	private int[] icons;
	/**
	 * Mutable: RemoveRelation replaces an entry in place. getCount follows this list, so icons and
	 * contents must have at least as many entries.
	 */
	private List<String> titles;
	/** 绑定时才读取：第0项年级名称在创建本adapter之后才填入 */
	private String[] contents;
	private LayoutInflater inflater;

	public PersonalCenterAdapter(PersonalCenterActivity activity, int[] icons, List<String> titles,
			String[] contents) {
		this.activity = activity;
		this.icons = icons;
		this.titles = titles;
		this.contents = contents;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_personalcenter, null);
			holder = new ViewHolder();
			holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon_iv.setImageResource(icons[position]);
		holder.title_tv.setText(titles.get(position));
		// The version row ignores contents and always shows "V" followed by the activity's
		// getVersion().
		if (titles.get(position).equals("当前版本")) {
			holder.content_tv.setText("V" + activity.getVersion());
		} else {
			holder.content_tv.setText(contents[position]);
		}
		// Put again every time row 2 is bound, so Session holds the views most recently bound for
		// that position.
		if (position == 2) {
			Session.getSession().put("3_title", holder.title_tv);
			Session.getSession().put("3_content", holder.content_tv);
		}
		// Captured so a tap reads the view's text at tap time, not the title it had when bound.
		final TextView title_tv = holder.title_tv;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按行上显示的标题：绑定老师成功后第3行的标题是直接改在控件上的
				onRowClick(position, title_tv.getText().toString());
			}
		});
		return convertView;
	}

	/**
	 * 按行标题执行；没有对应界面的行（布置作业记录、关注我、客服中心、帮助中心、反馈意见）只显示
	 */
	private void onRowClick(int position, String title) {
		// Titles are matched exactly; any title not listed here does nothing when tapped.
		if (title.equals("课本选择")) {
			activity.startActivity(new Intent(activity, SelectCourseActivity.class));
		} else if (title.equals("绑定老师")) {
			activity.startActivity(new Intent(activity, BinDingTeacherActivity.class));
		} else if (title.equals("解除绑定老师")) {
			MyDialog(position);
		} else if (title.equals("账号管理")) {
			// 账号管理在第2页里换掉个人中心，它的返回再换回来
			activity.Hidden();
			ViewPager_MainActivtiy.updatePage(2, "C", UpdateUserInfo.class);
		} else if (title.equals("系统设置")) {
			activity.startActivity(new Intent(activity, SysSetingActivity.class));
		} else if (title.equals("当前版本")) {
			new UpdataVersionDialog("PersonalCenterAdapter", activity, null).Check_APPVersion(true);
		}
	}

	/**
	 * 解除绑定的提示框；老师允许时才发送解除请求
	 */
	private void MyDialog(final int position) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		// show comes first because an AlertDialog builds its own content when shown, which would
		// replace a layout set on the window earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_removebinding);
		TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
		Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
		Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
		textView_tips.setText("你确定解除与老师的绑定？");
		button_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Dismissed first, so the dialog closes whether or not the request is sent.
				dlg.dismiss();
				// 是否允许老师把自己解绑（获取老师关系时保存的 Message，"1" 为允许）
				if ("1".equals(SharedPreferencesUtil.getISRemoveRelation())) {
					RemoveRelation(position);
				} else {
					Toast_Util.ToastString(activity.getApplicationContext(), "老师不允许解除绑定！");
				}
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 解除绑定老师
	 */
	private void RemoveRelation(final int position) {
		RequestParams params = new RequestParams();
		// The relation ID and SelfID are both read from preferences at the moment of the request.
		params.addBodyParameter("ID", SharedPreferencesUtil.GetRelationID());
		params.addBodyParameter("SelfID", SharedPreferencesUtil.GetSelfID());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.RemoveRelation, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("解除绑定老师", "result==" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getBoolean("Success")) {
								// Clearing the relation and then renaming the row to 绑定老师 makes
								// the next tap on that row open the binding screen instead of this
								// dialog.
								SharedPreferencesUtil.saveRelationID("", "", "");
								titles.set(position, "绑定老师");
								notifyDataSetChanged();
							}
							// The server's message is shown both on success and on refusal.
							Toast_Util.ToastString(activity.getApplicationContext(),
									jsonObject.getString("message"));
						} catch (Exception e) {
							// Parse failures are only logged, and the row keeps its unbind title.
							Log.e("解除绑定老师", "e==" + e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(activity.getApplicationContext(), "网络连接超时");
						} else {
							Toast_Util.ToastString(activity.getApplicationContext(), "连接网络失败");
						}
					}
				});
	}

	private class ViewHolder {
		ImageView icon_iv;
		TextView title_tv, content_tv;
	}
}
