// Stand-in for the real Sina Weibo SDK error (sign-in service, not rebuilt).
// Used by utils.ShareToSinaUtil (only as the type of WeiboAuthListener.onError's argument).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
