package com.lidroid.xutils.http.client;

/**
 * Replacement of xUtils' HttpRequest, written from this app's calls (not the library's code): only the method
 * enum is used.
 */
public class HttpRequest {

	/** 请求方式：表单提交用POST，下载用GET */
	public enum HttpMethod {
		/**
		 * Only GET and POST here, whereas the xUtils enum also has PUT, DELETE, HEAD and other
		 * methods.
		 */
		GET, POST
	}
}
