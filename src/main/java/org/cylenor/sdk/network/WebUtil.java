/*
 * Static helpers for loading data over the network and checking connectivity. getContentFromUrl
 * sends a GET or POST through HttpRequestUtil and reads the body as text. getInputStreamFromUrl
 * opens a plain URL stream, which getImageBitmapFromUrl decodes into a Bitmap. Each loader first
 * calls isConnected and returns null instead of throwing when offline or when a request fails. The
 * other two checks read the active network from ConnectivityManager.
 */
package org.cylenor.sdk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.cylenor.sdk.io.IOUtil;

/**
 * Web工具类，方法包括获取返回内容、加载图片，从网络中加载文件等。
 * 
 * @see HttpRequestUtil
 * 
 */
@SuppressLint("DefaultLocale")
public class WebUtil {
	/**
	 * 通过url地址获取数据
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            WebServices访问地址
	 * @param params
	 *            map型参数
	 * @param requestMethod
	 *            GET或POST 请求方式,默认为GET
	 * @param headers
	 *            请求头
	 * @param connectTimeout
	 *            连接超时时间
	 * @param readTimeout
	 *            响应超时时间
	 * @return URL返回值
	 */
	@SuppressLint("DefaultLocale")
	public static String getContentFromUrl(Context context, String url,
			Map<String, String> params, String requestMethod,
			Map<String, String> headers, int connectTimeout, int readTimeout) {
		String content = null;
		boolean isHttps = false;
		if (isConnected(context)) {
			try {
				// The timeouts are set on HttpRequestUtil itself, so they also apply to later
				// requests made through it.
				HttpRequestUtil.setConnectTimeout(connectTimeout);
				HttpRequestUtil.setReadTimeout(readTimeout);
				// A null method means GET. Any method other than get or post, in any letter case,
				// also falls back to GET in the final else branch.
				if (requestMethod == null) {
					requestMethod = "get";
				}
				if (url != null) {
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					if (url.startsWith("https")) {
						isHttps = true;
					}
					// 如果method参数是get
					HttpURLConnection conn = null;
					if ("get".equals(requestMethod.toLowerCase())) {
						if (isHttps) {
							conn = (HttpURLConnection) HttpRequestUtil
									.sendHttpsGetRequest(url, params, headers);
						} else {
							conn = (HttpURLConnection) HttpRequestUtil
									.sendGetRequest(url, params, headers);
						}
						// 如果method参数是post
					} else if ("post".equals(requestMethod.toLowerCase())) {
						if (isHttps) {
							conn = (HttpURLConnection) HttpRequestUtil
									.sendHttpsPostRequest(url, params, headers);
						} else {
							conn = (HttpURLConnection) HttpRequestUtil
									.sendPostRequest(url, params, headers);
						}
					} else {
						if (isHttps) {
							conn = (HttpURLConnection) HttpRequestUtil
									.sendHttpsGetRequest(url, params, headers);
						} else {
							conn = (HttpURLConnection) HttpRequestUtil
									.sendGetRequest(url, params, headers);
						}
					}
					if (conn != null) {
						// Any status other than 200 leaves content null, so callers cannot tell an
						// HTTP error from being offline or a null url.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							// 获取输入流对象
							InputStream in = conn.getInputStream();
							content = IOUtil.readInputStream2String(in);
						}
					}
				}
			} catch (Exception e) {
				// Every exception, including connection and read failures, is printed and
				// swallowed, and the method returns null.
				System.out.println(e.toString());
			}
		}
		return content;
	}

	/**
	 * 通过url地址获取图片流
	 * 
	 * @param context
	 *            上下文
	 * @param imageUrl
	 *            图片地址
	 * @return 指定url的位图
	 */
	public static Bitmap getImageBitmapFromUrl(Context context, String imageUrl) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		inputStream = getInputStreamFromUrl(context, imageUrl);
		if (inputStream != null) {
			// decodeStream returns null when the bytes are not a decodable image, so a null result
			// can mean bad data as well as no connection.
			bitmap = BitmapFactory.decodeStream(inputStream);
			try {
				// The stream is closed after decoding. If closing fails, the failure is only
				// logged and the decoded bitmap is still returned.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		} else {
			return null;
		}

	}

	/**
	 * 根据url地址从网络中加载文件流
	 * 
	 * @param context
	 * @param fileUrl
	 *            文件url地址
	 * @return 输入流
	 */
	public static InputStream getInputStreamFromUrl(Context context,
			String fileUrl) {
		URL url;
		InputStream inputStream = null;
		if (WebUtil.isConnected(context)) {
			try {
				// Unlike getContentFromUrl, no scheme is added here, so a scheme-less address like
				// "example.com" is malformed and the method returns null.
				url = new URL(fileUrl);
			} catch (MalformedURLException e) {
				url = null;
			}
			if (url != null) {
				try {
					// The caller owns the returned stream and must close it, as
					// getImageBitmapFromUrl does.
					inputStream = url.openStream();
				} catch (IOException e) {
					inputStream = null;
				}
			}
		}
		return inputStream;
	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param context
	 */
	public static boolean isConnected(Context context) {
		boolean isConnected = false;
		// A null context counts as not connected.
		if (context != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接管理的对象
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			/** 判断当前网络是否已经连接 **/
			if (info != null && info.isConnected()) {
				isConnected = true;
			}
		}
		return isConnected;
	}

	/**
	 * 检查网络是否已连接，或移动网络类型是否为UMTS
	 */
	public static boolean isWifiEnabled(Context context) {
		boolean isEnabled = false;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager mgrTel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 获取网络连接管理的对象
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();

			// Despite the method name, this is true for any connected active network, Wi-Fi or
			// not. It is also true whenever the telephony network type is UMTS, even with no
			// connected active network.
			if ((networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
					|| mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)
				isEnabled = true;
		}
		return isEnabled;
	}

	/**
	 * 检查网络是否为wifi
	 * 
	 * @param context
	 * @return true:wifi, false:not wifi
	 */
	public static boolean isWifi(Context context) {
		boolean isWifi = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkINfo = cm.getActiveNetworkInfo();
			// 返回可用的数据网络类型?判断是否是WIFI
			isWifi = (netWorkINfo != null && netWorkINfo.getType() == ConnectivityManager.TYPE_WIFI);
		}
		return isWifi;
	}
}
