// Stand-in for the real Sina Weibo SDK request runner (API service, not rebuilt).
// Used by utils.ShareToSinaUtil.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

/** No Sina Weibo service is behind this stand-in: a request answers onError, on the caller's thread. */
public class AsyncWeiboRunner {

	public static void request(String url, WeiboParameters params, String httpMethod,
			RequestListener listener) {
		listener.onError(new WeiboException("stand-in: no Sina Weibo service for " + url));
	}
}
