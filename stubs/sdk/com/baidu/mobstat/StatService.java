// Stand-in for the real Baidu statistics SDK (statistics service, not rebuilt).
// Used by Start, Main, Content, Favorites, Settings, ShareSetting, SubHeadActivity, ArticleLink,
// MoreApplication, PhotoContent, MainFragment and NewsListAdapter.
package com.baidu.mobstat;

import android.content.Context;

/** Sends nothing; it only keeps the last event, so that a test can read it. */
public class StatService {
	private static String lastEventId;
	private static String lastEventLabel;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
		lastEventId = eventId;
		lastEventLabel = label;
	}

	public static String getLastEventId() {
		return lastEventId;
	}

	public static String getLastEventLabel() {
		return lastEventLabel;
	}
}
