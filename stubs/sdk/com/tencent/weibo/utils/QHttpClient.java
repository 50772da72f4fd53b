// Stand-in for the real Tencent Weibo SDK HTTP client (sign-in service, not rebuilt).
// Used by ui.ShareSetting and the stand-in OAuthV1Client.
package com.tencent.weibo.utils;

/** Opens no connection, so there is none to shut down. */
public class QHttpClient {

	public void shutdownConnection() {
	}
}
