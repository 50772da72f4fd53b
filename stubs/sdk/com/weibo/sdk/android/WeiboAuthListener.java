// Stand-in for the real Sina Weibo SDK listener (sign-in service, not rebuilt).
// Used by utils.ShareToSinaUtil.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
