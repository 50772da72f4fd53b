// Stand-in for the real Tencent Weibo SDK OAuth 1.0 client (sign-in service, not rebuilt).
// Used by ui.ShareSetting.
package com.tencent.weibo.oauthv1;

import com.tencent.weibo.utils.QHttpClient;

import java.io.IOException;

/** No Tencent Weibo service is behind this stand-in: every token request fails. */
public class OAuthV1Client {
	private static QHttpClient qHttpClient = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return qHttpClient;
	}

	public static void setQHttpClient(QHttpClient client) {
		qHttpClient = client;
	}

	public static OAuthV1 requestToken(OAuthV1 oauth) throws Exception {
		throw new IOException("stand-in: no Tencent Weibo service to issue a request token");
	}

	public static OAuthV1 accessToken(OAuthV1 oauth) throws Exception {
		throw new IOException("stand-in: no Tencent Weibo service to issue an access token");
	}
}
