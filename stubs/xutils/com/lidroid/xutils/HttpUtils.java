package com.lidroid.xutils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Replacement of xUtils' HttpUtils, written from this app's calls (not the library's code). Each request runs on a
 * background thread ({@link HttpHandler}); its callbacks come later on the main thread, never inside send/download.
 */
public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	/** 提交表单，回调得到响应文本 */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, false, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}

	/**
	 * 下载到target；autoResume时从已有文件的长度续传（Range）。文件始终保存在target，不改名。
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		// autoRename is never passed on, unlike xUtils, which uses it to name the file from the
		// response's Content-Disposition header.
		HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target),
				autoResume, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
