package com.lidroid.xutils.http;

/**
 * Replacement of xUtils' ResponseInfo, written from this app's calls (not the library's code): the app reads only
 * {@link #result} (the response text, or the downloaded file).
 */
public class ResponseInfo<T> {

	/**
	 * Only the result is kept, unlike xUtils, whose ResponseInfo also carries the status code,
	 * reason phrase and headers.
	 */
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
