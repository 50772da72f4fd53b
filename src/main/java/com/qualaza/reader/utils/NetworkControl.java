/*
 * Thin static wrappers that forward the connection and Wi-Fi checks to WebUtil, so callers need
 * only a Context.
 */
package com.qualaza.reader.utils;

import android.content.Context;

import org.cylenor.sdk.network.WebUtil;

/**
 * 网络状态检查
 */
public class NetworkControl {

	/**
	 * 当前网络是否可用
	 * @param context
	 * @return true when the active network is connected
	 */
	public static boolean getNetworkState(Context context) {
		return WebUtil.isConnected(context);
	}

	/**
	 * 当前网络是否为wifi
	 * @param context
	 * @return true when the active network is Wi-Fi
	 */
	public static boolean isWifiConnected(Context context) {
		return WebUtil.isWifi(context);
	}

}
