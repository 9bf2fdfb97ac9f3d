/*
 * Runs one oral-evaluation SDK session at a time. evaluate closes any earlier record stream, picks
 * the new record path and starts the SDK with the callback already set. startRecord appends audio
 * chunks, opening the stream lazily on the first one. stopIOralEvalSDK ends the session, and
 * closeFileOut or the next evaluate closes the record. The object's own lock guards the path and
 * the stream.
 */
package com.zalrino.lisspeaking.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;
import com.zalrino.lisspeaking.data.EvaluateResult;

/**
 * 口语评测：starts and stops one evaluation of the oral-evaluation SDK at a time, keeps a local copy
 * of the recorded PCM (zalriNo_Lisspeaking/record/, named after the original audio) and parses the
 * SDK's result.
 */
public class VoiceEvaluate {
	private static final String TAG = "VoiceEvaluate";
	private Context mContext;
	private IOralEvalSDK.ICallback mCallback;
	/**
	 * volatile so a stop on another thread sees the most recently started session.
	 */
	private volatile IOralEvalSDK mOralEvalSDK;
	private String mRecordPath;
	private FileOutputStream mFileOut;

	public VoiceEvaluate(Context context) {
		mContext = context;
	}

	public void setCallback(IOralEvalSDK.ICallback callback) {
		mCallback = callback;
	}

	/**
	 * 开始评测
	 * 
	 * @param text 要读的文本
	 * @param originalPath 原音的本地路径，录音文件按它命名
	 */
	public void evaluate(String text, String originalPath) {
		// Example: ".../a1.mp3" gives the record name a1.pcm. A name whose only dot is its first
		// character keeps that dot.
		String name = new File(originalPath).getName();
		if (name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		synchronized (this) {
			// Closing first stops chunks of an earlier recording from going into the new file. The
			// path changes under the same lock startRecord uses.
			closeFileOut();
			mRecordPath = Environment.getExternalStorageDirectory() + "/zalriNo_Lisspeaking/record/" + name + ".pcm";
		}
		// mCallback is read at this moment, so setCallback must come before evaluate to take
		// effect.
		mOralEvalSDK = OralEvalSDKFactory.start(mContext, new OralEvalSDKFactory.StartConfig(text), mCallback);
	}

	/** 把录到的音频写入本地录音文件 */
	public synchronized void startRecord(IOralEvalSDK sdk, byte[] data, int offset, int len) {
		try {
			// The first chunk after evaluate opens the file, creating the record folder if needed.
			// FileOutputStream truncates, so an earlier recording of the same name is replaced.
			if (mFileOut == null) {
				File file = new File(mRecordPath);
				file.getParentFile().mkdirs();
				mFileOut = new FileOutputStream(file);
			}
			// An IOException is only logged. Later chunks still try to open or write.
			mFileOut.write(data, offset, len);
		} catch (IOException e) {
			Log.e(TAG, "录音写入失败: " + mRecordPath, e);
		}
	}

	/** 关闭录音文件 */
	public synchronized void closeFileOut() {
		if (mFileOut != null) {
			try {
				mFileOut.close();
			} catch (IOException e) {
				Log.e(TAG, "" + e);
			}
			// Cleared even when close fails, so the next chunk or evaluate never reuses that
			// stream.
			mFileOut = null;
		}
	}

	public EvaluateResult parseJsonResult(String json) {
		// A new Gson is made on each call. JSON fields that EvaluateResult lacks are ignored, and
		// missing ones stay at their defaults.
		return new Gson().fromJson(json, EvaluateResult.class);
	}

	/** 停止评测，结果随后在onStop中返回 */
	public void stopIOralEvalSDK() {
		// The field is read and cleared before stopping, so an immediate second call finds null
		// and does nothing. The record file stays open until closeFileOut.
		IOralEvalSDK sdk = mOralEvalSDK;
		mOralEvalSDK = null;
		if (sdk != null) {
			sdk.stop();
		}
	}

	/** 评测出错的提示 */
	public static void onlineSDKError(Context context, SDKError err) {
		Log.e(TAG, "onlineSDKError: " + err);
		// Every SDK error shows the same microphone message, and the actual error goes only to the
		// log.
		Toast_Util.ToastString(context, "录音失败，请检查麦克风是否可用。");
	}
}
