/*
 * Routes GET requests through one shared AsyncHttpClient; each call returns at once and the
 * handler receives the result later.
 */
package com.qualaza.reader.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步http请求，全应用共用一个AsyncHttpClient。
 * The handler's callbacks run on the thread that made the request, which must have a Looper
 * (the UI thread here).
 */
public class ReaderHttpClient {

	/**
	 * Shared by the whole app, so every request uses the same client and its settings.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 发送GET请求
	 * @param url 请求地址
	 * @param params 请求参数，可为null
	 * @param responseHandler 响应处理
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

}
