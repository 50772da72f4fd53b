// Stand-in for the real Tencent Weibo SDK user API (sign-in service, not rebuilt).
// Used by ui.ShareSetting.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.io.IOException;

/** No Tencent Weibo service is behind this stand-in: every request fails. */
public class UserAPI {
	private String oauthVersion;

	public UserAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	public String info(OAuthV1 oauth, String format) throws Exception {
		throw new IOException("stand-in: no Tencent Weibo service for user/info (OAuth "
				+ oauthVersion + ")");
	}
}
