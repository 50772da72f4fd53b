/*
 * Builds and sends GET or POST requests over HttpURLConnection and returns the connection once the
 * request is sent, leaving the response to the caller. Each public method opens a connection, and
 * sendGet or sendPost calls prepare to apply the shared static timeouts and the caller's headers.
 * GET adds the encoded parameters to the URL; POST writes them as a form body. encodeParams is the
 * single encoder for both paths.
 */
package org.cylenor.sdk.network;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Http请求工具类，发送GET或POST请求(http及https)，返回已连接的URLConnection，
 * 由调用者读取响应。
 * 
 * @see WebUtil
 * 
 */
public class HttpRequestUtil {
	/**
	 * Shared by every request that follows, in milliseconds. 0 means no timeout.
	 */
	private static int connectTimeout = 20000;
	/**
	 * Read timeout, shared across requests in the same way as the connect timeout.
	 */
	private static int readTimeout = 20000;

	/**
	 * 设置连接超时时间
	 * 
	 * @param timeout
	 *            毫秒
	 */
	public static void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	/**
	 * 设置读取超时时间
	 * 
	 * @param timeout
	 *            毫秒
	 */
	public static void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	/**
	 * 发送GET请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数，加在地址后
	 * @param headers
	 *            请求头
	 * @return 已连接的URLConnection
	 */
	public static URLConnection sendGetRequest(String url,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		// An https URL also opens an HttpURLConnection subclass, so this method takes both
		// schemes.
		HttpURLConnection conn = (HttpURLConnection) new URL(appendParams(url,
				params)).openConnection();
		return sendGet(conn, headers);
	}

	/**
	 * 发送https GET请求
	 */
	public static URLConnection sendHttpsGetRequest(String url,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		// The cast needs an https URL; an http one opens a connection that is not an
		// HttpsURLConnection, and the cast throws.
		HttpsURLConnection conn = (HttpsURLConnection) new URL(appendParams(
				url, params)).openConnection();
		return sendGet(conn, headers);
	}

	/**
	 * 发送POST请求，参数以表单形式(UTF-8编码)写入请求体
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param headers
	 *            请求头
	 * @return 已连接的URLConnection
	 */
	public static URLConnection sendPostRequest(String url,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		return sendPost(conn, params, headers);
	}

	/**
	 * 发送https POST请求
	 */
	public static URLConnection sendHttpsPostRequest(String url,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		HttpsURLConnection conn = (HttpsURLConnection) new URL(url)
				.openConnection();
		return sendPost(conn, params, headers);
	}

	private static URLConnection sendGet(HttpURLConnection conn,
			Map<String, String> headers) throws IOException {
		prepare(conn, "GET", headers);
		// connect sends the request; reading the status and body through the returned connection,
		// and closing it, is left to the caller.
		conn.connect();
		return conn;
	}

	private static URLConnection sendPost(HttpURLConnection conn,
			Map<String, String> params, Map<String, String> headers)
			throws IOException {
		prepare(conn, "POST", headers);
		// Order matters: output, content type and fixed length must all be set before
		// getOutputStream, which connects.
		conn.setDoOutput(true);
		// Set after prepare, so it replaces any Content-Type passed in headers.
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		byte[] body = encodeParams(params).getBytes("UTF-8");
		// The length is the byte count of the encoded body, which is plain ASCII after URL
		// encoding; an empty or null map sends a zero-length body.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			out.close();
		}
		return conn;
	}

	private static void prepare(HttpURLConnection conn, String method,
			Map<String, String> headers) throws IOException {
		conn.setRequestMethod(method);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		// Null headers are allowed and mean none.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
	}

	/**
	 * For example, "http://a/b?x=1" with {y: "中"} gives "http://a/b?x=1&y=%E4%B8%AD".
	 */
	private static String appendParams(String url, Map<String, String> params)
			throws UnsupportedEncodingException {
		String query = encodeParams(params);
		// Empty or null params leave the URL as it is; otherwise '?' starts the query, or '&'
		// joins one already there.
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') == -1 ? "?" : "&") + query;
	}

	/**
	 * 将参数编码为 key1=value1&key2=value2 形式，null值作为空串
	 */
	private static String encodeParams(Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Example: {a: "x y", b: null} gives "a=x+y&b="; pairs follow the map's iteration
				// order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				sb.append('=');
				if (param.getValue() != null) {
					sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}
}
