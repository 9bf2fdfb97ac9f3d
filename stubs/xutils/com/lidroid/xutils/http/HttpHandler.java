package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Replacement of xUtils' HttpHandler, written from this app's calls (not the library's code). One request over
 * HttpURLConnection (15 s connect and read timeouts), run on a background thread by
 * {@link com.lidroid.xutils.HttpUtils}. Callbacks are posted to the main thread in order; the state changes as each
 * is delivered. After {@link #cancel()} only onCancelled is called.
 * <p>
 * Failure texts as the callers compare them: a read timeout gives "java.net.SocketTimeoutException", a connect
 * timeout "org.apache.http.conn.ConnectTimeoutException: Connect to host:port timed out", HTTP 416 on a resumed
 * download "maybe the file has downloaded completely", another status of 300 or more its reason phrase, any other
 * I/O fault the exception's toString().
 */
public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final int TIMEOUT = 15 * 1000;

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	/** 下载目标文件，表单请求为null */
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;
	private volatile HttpURLConnection connection;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			boolean autoResume, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public boolean isCancelled() {
		return state == State.CANCELLED;
	}

	/** 停止请求，随即回调onCancelled，之后不再有其他回调 */
	public void cancel() {
		state = State.CANCELLED;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
		if (callBack != null) {
			callBack.onCancelled();
		}
	}

	@Override
	public void run() {
		post(State.STARTED, () -> callBack.onStart());
		HttpURLConnection c = null;
		try {
			URL address = new URL(url);
			c = (HttpURLConnection) address.openConnection();
			connection = c;
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestMethod(method.name());
			long existing = 0;
			if (target != null && autoResume && target.exists()) {
				existing = target.length();
				c.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			byte[] body = null;
			if (params != null) {
				body = params.getBody().getBytes(StandardCharsets.UTF_8);
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			try {
				c.connect();
			} catch (SocketTimeoutException e) {
				throw new HttpException("org.apache.http.conn.ConnectTimeoutException: Connect to "
						+ address.getAuthority() + " timed out");
			}
			if (body != null) {
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = c.getResponseCode();
			if (code == 416) {
				throw new HttpException("maybe the file has downloaded completely");
			}
			if (code >= 300) {
				String reason = c.getResponseMessage();
				throw new HttpException(reason != null ? reason : "response status " + code);
			}
			final T result = receive(c, code == 206 ? existing : 0);
			post(State.SUCCESS, () -> callBack.onSuccess(new ResponseInfo<T>(result)));
		} catch (HttpException e) {
			fail(e);
		} catch (SocketTimeoutException e) {
			fail(new HttpException(new SocketTimeoutException()));
		} catch (IOException e) {
			fail(new HttpException(e));
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/**
	 * 读取响应：表单请求得到文本，下载写入文件（续传时追加）。进度在整百分比变化时回调，最后再回调一次已读完的进度。
	 */
	@SuppressWarnings("unchecked")
	private T receive(HttpURLConnection c, long current) throws IOException {
		long length = c.getContentLengthLong();
		final long total = length < 0 ? -1 : current + length;
		OutputStream out;
		if (target == null) {
			out = new ByteArrayOutputStream();
		} else {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			out = new FileOutputStream(target, current > 0);
		}
		InputStream in = c.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int percent = -1;
			int n;
			while (state != State.CANCELLED && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				// Progress is reported on each whole-percent change, unlike xUtils, which spaces
				// onLoading calls by the callback's rate (one second unless set).
				if (current < total && (int) (100 * current / total) != percent) {
					percent = (int) (100 * current / total);
					loading(total, current);
				}
			}
		} finally {
			in.close();
			out.close();
		}
		loading(total < 0 ? current : total, current);
		if (target == null) {
			return (T) new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8);
		}
		return (T) target;
	}

	private void loading(final long total, final long current) {
		post(State.LOADING, () -> callBack.onLoading(total, current, false));
	}

	private void fail(final HttpException error) {
		post(State.FAILURE, () -> callBack.onFailure(error, error.getMessage()));
	}

	/** 在主线程依次回调；已取消的请求不再回调 */
	private void post(final State next, final Runnable call) {
		mainHandler.post(() -> {
			if (state == State.CANCELLED) {
				return;
			}
			state = next;
			if (callBack != null) {
				call.run();
			}
		});
	}
}
