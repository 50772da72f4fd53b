/*
 * Saves and reads long, int, boolean and string values in one private SharedPreferences file,
 * reopened through a ContextWrapper on every call. Each save commits synchronously and returns
 * true unless an exception is thrown. Reads return 0, false or "" when the key is absent or
 * reading fails. All four types share one key space.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * @ClassName: PreferenceUtil
 * @Description: 参数保存类，：long，int， boolean ,string
 */

public class PreferenceUtil {
	/**
	 * 0 is the value of Context.MODE_PRIVATE.
	 */
	private static final int PRIVATE_MODE = 0;// 私有权限
	private Context mContext;

	public PreferenceUtil(Context context) {
		mContext = context;
	}

	public boolean savePreferenceLong(String PrefKey, long PrefValue) {
		boolean result = false;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			SharedPreferences pref = cw.getSharedPreferences("21readerPreference",
					PRIVATE_MODE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong(PrefKey, PrefValue);
			// commit's own boolean result is not checked, so a true result only means no exception
			// was thrown.
			editor.commit();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Passing a null Integer fails when it is unboxed, and the method returns false.
	 */
	public boolean savePreferenceInt(String PrefKey, Integer PrefValue) {
		boolean result = false;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			SharedPreferences pref = cw.getSharedPreferences("21readerPreference",
					PRIVATE_MODE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(PrefKey, PrefValue);
			editor.commit();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public boolean savePreferenceBoolean(String PrefKey, boolean PrefValue) {
		boolean result = false;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			SharedPreferences pref = cw.getSharedPreferences("21readerPreference",
					PRIVATE_MODE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(PrefKey, PrefValue);
			editor.commit();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public boolean savePreferenceStr(String PrefKey, String PrefValue) {
		boolean result = false;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			SharedPreferences pref = cw.getSharedPreferences("21readerPreference",
					PRIVATE_MODE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PrefKey, PrefValue);
			editor.commit();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// 以下是读取功能
	public long getPreferenceLong(String RefKey) {
		long value = 0;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			SharedPreferences pref = cw.getSharedPreferences("21readerPreference",
					PRIVATE_MODE);
			// Reading a key stored with another type throws ClassCastException, which is caught
			// here, so the method returns 0.
			value = pref.getLong(RefKey, 0);
		} catch (Exception e) {
		}
		return value;
	}

	public Integer getPreferenceInt(String RefKey) {
		// Never null, because it defaults to 0.
		Integer value = 0;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			SharedPreferences pref = cw.getSharedPreferences("21readerPreference",
					PRIVATE_MODE);
			value = pref.getInt(RefKey, 0);
		} catch (Exception e) {
		}
		return value;
	}

	public boolean getPreferenceBoolean(String RefKey) {
		boolean value = false;
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			SharedPreferences pref = cw.getSharedPreferences("21readerPreference",
					PRIVATE_MODE);
			value = pref.getBoolean(RefKey, false);
		} catch (Exception e) {
		}
		return value;
	}

	public String getPreferenceStr(String RefKey) {
		String value = "";
		try {
			ContextWrapper cw = new ContextWrapper(mContext);
			SharedPreferences pref = cw.getSharedPreferences("21readerPreference",
					PRIVATE_MODE);
			value = pref.getString(RefKey, "");
		} catch (Exception e) {
		}
		return value;
	}
}
