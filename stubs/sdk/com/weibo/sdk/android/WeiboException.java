// Stand-in for the real Sina Weibo SDK exception (sign-in and API service, not rebuilt).
// Used by utils.ShareToSinaUtil and the stand-in AsyncWeiboRunner.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
