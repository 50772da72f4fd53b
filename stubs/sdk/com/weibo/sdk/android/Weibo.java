// Stand-in for the real Sina Weibo SDK (sign-in service, not rebuilt).
// Used by utils.ShareToSinaUtil.
package com.weibo.sdk.android;

import android.content.Context;

/** No Sina Weibo sign-in page is behind this stand-in: authorize ends in onCancel. */
public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		listener.onCancel();
	}
}
