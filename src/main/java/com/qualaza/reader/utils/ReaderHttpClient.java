package com.qualaza.reader.utils;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;

/**
 * 异步http请求，全应用共用一个AsyncHttpClient。
 * The handler's callbacks run on the thread that made the request, which must have a Looper
 * (the UI thread here).
 */
public class ReaderHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 发送GET请求
	 * @param url 请求地址
	 * @param params 请求参数，可为null
	 * @param responseHandler 响应处理
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		holdUntilHandled(responseHandler);
		client.get(url, params, responseHandler);
	}

	/**
	 * loopj 1.4.4 reaches a response handler from its Looper only through a weak reference, so a
	 * handler that nothing else holds (as an anonymous one) can be collected between the end of the
	 * request and the handling of its replies, which are then lost (loopj issue 453). Its messages
	 * are therefore passed through a Handler that holds it until they are handled.
	 */
	private static void holdUntilHandled(final AsyncHttpResponseHandler responseHandler) {
		try {
			Field field = AsyncHttpResponseHandler.class.getDeclaredField("handler");
			field.setAccessible(true);
			final Handler weakHandler = (Handler) field.get(responseHandler);
			if (weakHandler != null) {
				field.set(responseHandler, new Handler(weakHandler.getLooper()) {
					private final AsyncHttpResponseHandler held = responseHandler;

					@Override
					public void handleMessage(Message msg) {
						weakHandler.handleMessage(msg);
					}
				});
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
