// Stand-in for the real Sina Weibo SDK request listener (API service, not rebuilt).
// Used by utils.ShareToSinaUtil.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
