/*
 * Extracts a zip archive on a background thread and reports the result on the main thread.
 * doInBackground writes each entry under the output folder and returns the name of the last file
 * entry, or null on any failure. onPostExecute turns that into a toast or a handler message, then
 * always calls ZipExtractorList.finished so the next queued task can start.
 */
package com.zalrino.lisspeaking.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 解压任务：unpacks every entry of a zip file into a folder, sub-folders included, in the background.
 * The form with a Handler then sends it message 2 with the extracted file's name (relative to the
 * folder) in the Bundle under "filename". A failure is shown as a toast.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "ZipExtractorTask";
	private final File mInput;
	private final File mOutput;
	private final Context mContext;
	private final boolean mReplaceAll;
	private Handler mHandler;

	/** 解压完成后向handler发送消息2 */
	public ZipExtractorTask(String in, String out, Context context, Handler handler) {
		// The Handler form always overwrites existing files.
		this(in, out, context, true);
		// Set after the delegate call because this() must come first. The boolean form leaves
		// mHandler null, so it sends no message.
		mHandler = handler;
	}

	/**
	 * @param replaceAll 是否覆盖已存在的文件
	 */
	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
		mInput = new File(in);
		mOutput = new File(out);
		mContext = context;
		mReplaceAll = replaceAll;
	}

	/** 返回最后解压出的文件名，失败时返回null */
	@Override
	protected String doInBackground(Void... params) {
		String name = null;
		ZipFile zip = null;
		try {
			zip = new ZipFile(mInput);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved against the output folder as given, so "a/b.mp3" lands
				// in mOutput/a/b.mp3.
				File file = new File(mOutput, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// name is set before the skip check, so a skipped existing file still counts as
				// the last name. An archive holding only folders returns null and shows the
				// failure toast.
				name = entry.getName();
				if (file.exists() && !mReplaceAll) {
					continue;
				}
				// A zip may list a file without a directory entry before it, so the parent folders
				// are created here.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Both streams are closed even if copying fails. The exception then reaches
					// the outer catch and the whole task reports failure.
					in.close();
					out.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "解压失败: " + mInput, e);
			// Any error, even after some files were written, discards the name so the caller sees
			// a failure. Files already written stay on disk.
			name = null;
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e);
			}
		}
		return name;
	}

	@Override
	protected void onPostExecute(String name) {
		// onPostExecute runs on the main thread, so the toast, the handler message and the
		// ZipExtractorList call all happen there.
		if (name == null) {
			if (mContext != null) {
				Toast_Util.ToastString(mContext, "资源包解压失败,请重新下载。");
			}
		} else if (mHandler != null) {
			// obtainMessage(2) sets what to 2 and targets mHandler.
			Message msg = mHandler.obtainMessage(2);
			Bundle data = new Bundle();
			data.putString("filename", name);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
		// Called on success and on failure alike. Without it the queue would stall and no later
		// extraction would start.
		ZipExtractorList.getZipExtractorList().finished(this);
	}
}
