/*
 * Static helpers: the package versionCode, and a StatService event labelled with the article's
 * category, title and publish time.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.mobstat.StatService;

/**
 * 通用工具：版本号、统计事件
 */
public class Util {

	/**
	 * 获取当前应用的版本号(versionCode)
	 * @param context
	 * @return versionCode, or 0 when the package cannot be found
	 */
	public static int getVersion(Context context) {
		// Stays 0 when the lookup throws, so 0 means unknown.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 百度统计：记录一次文章相关事件
	 * @param context
	 * @param eventId 事件id，如 readArticle、collectArticle、viewTag
	 * @param pubTime 文章发布时间
	 * @param catName 栏目名
	 * @param title 文章标题
	 */
	public static void saveBaiDuTotal(Context context, String eventId,
			String pubTime, String catName, String title) {
		// The label names the article, for example "[财经]标题 1356969600".
		String label = "[" + catName + "]" + title + " " + pubTime;
		// Sends the event id with the built label to Baidu statistics.
		StatService.onEvent(context, eventId, label);
	}

}
