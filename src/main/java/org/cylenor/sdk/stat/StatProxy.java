/*
 * Reports the app's device and version details once per versionCode on a background thread.
 * startStartThread only starts the thread. reportBaseInfo compares the versionCode saved in
 * private SharedPreferences with the installed one and builds the parameters from PhoneInfo and
 * PackageInfo. It posts them through WebUtil and saves the version only when a reply comes back.
 */
package org.cylenor.sdk.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.qualaza.reader.utils.Configuration;
import com.qualaza.reader.utils.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

import org.cylenor.sdk.network.WebUtil;

/**
 * 统计代理：在子线程中向统计接口上报应用基本信息。
 * 
 * @see Configuration#SAVEAPP_BASEINFO
 */
public class StatProxy {
	private static final String PREF_NAME = "cylenor_stat";
	/**
	 * Holds the versionCode whose base info the server has accepted.
	 */
	private static final String KEY_REPORTED_VERSION = "baseinfo_reported_version";

	/**
	 * 启动上报线程。每个版本只上报一次：服务器有回应后记下版本号，之后的调用不再上报；
	 * 离线或失败时下次启动再试。
	 * 
	 * @param context
	 */
	public static void startStartThread(Context context) {
		// Only the application context is captured, so the thread does not hold on to a caller
		// such as an Activity.
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				try {
					reportBaseInfo(appContext);
				} catch (Exception e) {
					// A statistics failure must not end the app; it is only printed, as WebUtil
					// does.
					System.out.println(e.toString());
				}
			}
		}.start();
	}

	private static void reportBaseInfo(Context context) throws Exception {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		int versionCode = packageInfo.versionCode;
		// -1 means nothing reported yet. Example: saved 12 and installed 12 returns at once; after
		// an update to 13 the report is sent again.
		if (pref.getInt(KEY_REPORTED_VERSION, -1) == versionCode) {
			return;
		}
		// Parameter names follow the ad statistics request: productCode, version and n (the
		// device id).
		PhoneInfo phoneInfo = new PhoneInfo(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("productCode", phoneInfo.getProductCode());
		params.put("version", packageInfo.versionName);
		params.put("n", phoneInfo.getIMEI());
		params.put("packageName", context.getPackageName());
		params.put("model", phoneInfo.getMODEL());
		params.put("platform", phoneInfo.getPlatform());
		params.put("sdkVersion", phoneInfo.getSDKVersion());
		params.put("display", phoneInfo.getPhoneDisplay());
		params.put("operator", phoneInfo.getOperatorName());
		params.put("networkType", phoneInfo.getNetworkType());
		String reply = WebUtil.getContentFromUrl(context,
				Configuration.SAVEAPP_BASEINFO, params, "POST", null, 20000,
				20000);
		// A null reply, for example when offline, leaves the preference unchanged, so the next
		// start tries again. commit writes synchronously, which happens on this worker thread.
		if (reply != null) {
			pref.edit().putInt(KEY_REPORTED_VERSION, versionCode).commit();
		}
	}
}
