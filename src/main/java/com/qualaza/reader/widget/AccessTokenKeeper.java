/*
 * Keeps the Sina Weibo token and its expiry time in a private preferences file of its own; clear
 * wipes that file.
 */
package com.qualaza.reader.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 新浪微博的access token保存在SharedPreferences中，取消绑定时清除
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * 保存token和过期时间
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes before returning; its success flag is ignored.
		editor.commit();
	}

	/**
	 * 清空保存的token
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Removes every key in this file, not only the two that keepAccessToken writes.
		editor.clear();
		editor.commit();
	}
}
