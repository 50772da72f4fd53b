/*
 * Network helpers that use the instance's context, plus static helpers that pick a dpi bucket and
 * measure text, where ASCII counts one and every other char two. getStringCount and substring both
 * go through charCount, so they always measure the same way.
 */
package com.qualaza.reader.utils;

import android.content.Context;

import java.net.HttpURLConnection;

import org.cylenor.sdk.network.HttpRequestUtil;
import org.cylenor.sdk.network.WebUtil;

/**
 * 网络访问工具：获取url内容、文件最后修改时间；以及屏幕dpi、分享文字长度计算
 */
public class WebUtils {
	/**
	 * Used as both the connect and the read timeout for every request here.
	 */
	private static final int TIMEOUT = 20000;
	private Context context;

	public WebUtils(Context context) {
		this.context = context;
	}

	/**
	 * 以GET方式获取url的内容
	 * @param url
	 * @return 内容，离线、出错或状态码不是200时为null
	 */
	public String doGet(String url) {
		return WebUtil.getContentFromUrl(context, url, null, "GET", null,
				TIMEOUT, TIMEOUT);
	}

	/**
	 * 获取服务器上文件的最后修改时间(响应头Last-Modified)
	 * @param url
	 * @return 毫秒数，离线、出错或没有该响应头时为0
	 */
	public long getUrlFileLastModifiedTime(String url) {
		long lastModified = 0;
		// A null url or no connection skips the request and returns 0.
		if (url != null && WebUtil.isConnected(context)) {
			HttpURLConnection conn = null;
			try {
				HttpRequestUtil.setConnectTimeout(TIMEOUT);
				HttpRequestUtil.setReadTimeout(TIMEOUT);
				conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url,
						null, null);
				// Any status other than 200 leaves the result at 0.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// getLastModified gives 0 when the header is absent.
					lastModified = conn.getLastModified();
				}
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				// Only the headers are wanted, so the body is not read.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return lastModified;
	}

	/**
	 * 根据屏幕dpi取开屏广告图片的dpi键
	 * @param dpi 屏幕密度
	 * @return "120", "160", "240", "320" or "480": the smallest of these not below dpi, or
	 *         "480" above it. For example 213 (tvdpi) gives "240".
	 */
	public static String getDpiStr(int dpi) {
		String dpiStr;
		// Each bucket includes its upper bound: 160 gives "160" and 161 gives "240".
		if (dpi <= 120) {
			dpiStr = "120";
		} else if (dpi <= 160) {
			dpiStr = "160";
		} else if (dpi <= 240) {
			dpiStr = "240";
		} else if (dpi <= 320) {
			dpiStr = "320";
		} else {
			dpiStr = "480";
		}
		return dpiStr;
	}

	/**
	 * 计算字符串长度，中文等非ASCII字符计为2，ASCII字符计为1
	 * @param str
	 * @return 长度，null为0. For example "ab中文" gives 6.
	 */
	public static int getStringCount(String str) {
		int count = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				count += charCount(str.charAt(i));
			}
		}
		return count;
	}

	/**
	 * 按getStringCount的长度截取字符串，超出时截短并加上后缀，结果(含后缀)不超过length
	 * @param str 原字符串
	 * @param length 允许的长度
	 * @param suffix 截短时添加的后缀，如"..."
	 * @return 不超过length时原样返回. For example ("中文字符", 7, "...") gives "中文...".
	 */
	public static String substring(String str, int length, String suffix) {
		if (getStringCount(str) <= length) {
			return str;
		}
		// Room left for text once the suffix is reserved; for ("中文字符", 7, "...") the full count is
		// 8, so 4 remains.
		int allowed = length - getStringCount(suffix);
		if (allowed < 0) {
			throw new IllegalArgumentException("length " + length
					+ " is shorter than the suffix");
		}
		int count = 0;
		int end = 0;
		// Adds chars while they still fit: 中 brings the count to 2 and 文 to 4, while 字 would make
		// 6, so the loop stops with end at 2.
		while (end < str.length()
				&& count + charCount(str.charAt(end)) <= allowed) {
			count += charCount(str.charAt(end));
			end++;
		}
		// A surrogate pair is not split: its high half is dropped with the low half.
		if (end > 0 && Character.isHighSurrogate(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(0, end) + suffix;
	}

	private static int charCount(char c) {
		// Counts per UTF-16 char, so a character outside the BMP, stored as two chars, counts 4.
		return c > 0x7F ? 2 : 1;
	}

}
