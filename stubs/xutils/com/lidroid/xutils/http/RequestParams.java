package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Replacement of xUtils' RequestParams, written from this app's calls (not the library's code): form fields that
 * are posted as an application/x-www-form-urlencoded UTF-8 body. A null value is sent as empty.
 */
public class RequestParams {

	/**
	 * Only body fields are kept, unlike xUtils' RequestParams, which also takes query-string
	 * parameters, headers and files.
	 */
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(NameValuePair nameValuePair) {
		bodyParams.add(nameValuePair);
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	/** 表单内容，如 UserID=1&TrueName=%E5%BC%A0 */
	String getBody() {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : bodyParams) {
			if (body.length() > 0) {
				body.append('&');
			}
			String value = pair.getValue() == null ? "" : pair.getValue();
			body.append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
		return body.toString();
	}
}
