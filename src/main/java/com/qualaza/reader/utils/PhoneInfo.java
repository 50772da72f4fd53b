/*
 * Reports device facts from one Context: carrier name, mobile network type, active connection
 * kind, screen density and size, a device identifier, model, OS version strings and a manifest
 * meta-data value. The constructor gets the TelephonyManager and fills DisplayMetrics once, so the
 * size and density getters report the display as it was when this object was built. getAPNType
 * uses the Context passed to each call instead of the stored one.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PhoneInfo {

	/**
	 * Filled once in the constructor and never refreshed afterwards.
	 */
	private DisplayMetrics dm;
	private Context context;
	private TelephonyManager mTelephonyMgr;

	public PhoneInfo(Context context) {
		this.context = context;
		mTelephonyMgr = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * 获得运营商信息
	 * 
	 * @return
	 */
	public String getOperatorName() {
		String operatorName;
		operatorName = mTelephonyMgr.getNetworkOperatorName();
		return operatorName;
	}

	/**
	 * 获得网络类型
	 * 
	 * @return
	 */
	public String getNetworkType() {
		// Maps TelephonyManager network type codes to names. Codes outside 0 to 11 fall through to
		// "UNKNOWN".
		String netType = null;
		int type = mTelephonyMgr.getNetworkType();
		if (type == 0) {
			netType = "UNKNOWN";
		} else if (type == 1) {
			netType = "GPRS";
		} else if (type == 2) {
			netType = "EDGE";
		} else if (type == 3) {
			netType = "UMTS";
		} else if (type == 4) {
			netType = "CDMA";
		} else if (type == 5) {
			netType = "EVDO_0";
		} else if (type == 6) {
			netType = "EVDO_A";
		} else if (type == 7) {
			netType = "1xRTT";
		} else if (type == 8) {
			netType = "HSDPA";
		} else if (type == 10) {
			netType = "HSPA";
		} else if (type == 9) {
			netType = "TYPE_HSUPA";
		} else if (type == 11) {
			netType = "IDEN";
		} else {
			netType = "UNKNOWN";
		}
		return netType;
	}

	/**
	 * 判断手机接入点
	 * 
	 * @param context
	 * @return
	 */
	public String getAPNType(Context context) {
		// Returns "" with no active network, or when the network is neither mobile nor Wi-Fi. On
		// mobile, only extra info equal to "cmnet" (any case) gives "CMNET", and every other value,
		// null too, gives "CMWAP".
		String netType = "";
		// 获得连接服务
		ConnectivityManager mConnectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = mConnectMgr.getActiveNetworkInfo();
		if (network != null) {
			int nType = network.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if (network.getExtraInfo() != null && network.getExtraInfo().toLowerCase().equals("cmnet")) {
					netType = "CMNET";
				} else {
					netType = "CMWAP";
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = "WIFI";
			}
		}
		return netType;
	}

	/**
	 * 获得屏幕分辨率DPI
	 * 
	 * @return
	 */
	public int getPhoneDpi() {
		// Returns the density the system reported when this object was constructed.
		int dpi = dm.densityDpi;
		return dpi;

	}

	/**
	 * 获得屏幕分辨率
	 * 
	 * @return
	 */
	public String getPhoneDisplay() {
		// Gives width then height. For example, a 720 by 1280 screen gives "720*1280".
		String display = null;
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		display = width + "*" + height;
		return display;
	}

	/**
	 * 获得屏幕宽度
	 * 
	 * @return
	 */
	public int getPhoneDisplayWidth() {
		int width = dm.widthPixels;
		return width;
	}
	/**
	 * 获得屏幕宽度
	 * 
	 * @return
	 */
	public int getPhoneWidth() {
		// Returns the same value as getPhoneDisplayWidth.
		int width = dm.widthPixels;
		return width;
	}
	/**
	 * 获得屏幕高度
	 * 
	 * @return
	 */
	public int getPhoneDisplayHeight() {
		int height = dm.heightPixels;
		return height;
	}

	/**
	 * 获得手机IMEI
	 * 
	 * @return
	 */
	public String getIMEI() {

		String IMEI = null;
		// When the telephony device id is null, the secure Android ID is used instead, so the
		// result may not be an IMEI.
		IMEI = mTelephonyMgr.getDeviceId();
		if (IMEI == null) {
			IMEI = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return IMEI;
	}

	/**
	 * 获得手机型号
	 * 
	 * @return
	 */
	public String getMODEL() {
		String version = null;
		version = Build.MODEL;
		return version;
	}

	/**
	 * 获得Android SDK 版本号
	 * 
	 * @return
	 */
	public String getSDKVersion() {
		String sdk = null;
		sdk = Build.VERSION.SDK;
		return sdk;
	}

	/**
	 * 获得 手机Android 版本（4.0。。。）
	 * 
	 * @return
	 */
	public String getPlatform() {
		String platform = null;
		platform = Build.VERSION.RELEASE;
		return platform;
	}
	
	/**
	 * @description 获得 产品唯一码
	 * @return
	 */
	public String getProductCode() {
		// Returns "" when the package is not found or the app has no meta-data bundle, because the
		// NullPointerException is caught. If the bundle exists but lacks the key, getString
		// returns null.
		String meta = "";
		try {
			ApplicationInfo ai = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			meta = ai.metaData.getString("21sq_app_code");
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return meta;

	}

}
