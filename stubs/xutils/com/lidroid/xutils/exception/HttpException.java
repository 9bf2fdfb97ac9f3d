package com.lidroid.xutils.exception;

/**
 * Replacement of xUtils' HttpException, written from this app's calls (not the library's code). Its message is what
 * onFailure gets as msg: the cause's toString() for an I/O fault (e.g. "java.net.SocketTimeoutException"), or a
 * text such as the HTTP status phrase.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	/**
	 * No error code is kept, unlike xUtils' HttpException, whose getExceptionCode() returns one.
	 */
	public HttpException(Throwable cause) {
		super(cause);
	}
}
