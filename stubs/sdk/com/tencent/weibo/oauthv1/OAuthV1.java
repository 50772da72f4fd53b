// Stand-in for the real Tencent Weibo SDK OAuth 1.0 data (sign-in service, not rebuilt).
// Used by ui.ShareSetting, which passes it in an Intent, so it is Serializable.
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

public class OAuthV1 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oauthCallback;
	private String oauthConsumerKey;
	private String oauthConsumerSecret;
	private String oauthToken;
	private String oauthTokenSecret;
	private String oauthVerifier;

	public OAuthV1(String oauthCallback) {
		this.oauthCallback = oauthCallback;
	}

	public void setOauthConsumerKey(String oauthConsumerKey) {
		this.oauthConsumerKey = oauthConsumerKey;
	}

	public void setOauthConsumerSecret(String oauthConsumerSecret) {
		this.oauthConsumerSecret = oauthConsumerSecret;
	}

	/** Null: no token was ever issued, since no Tencent Weibo service is behind this stand-in. */
	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	/** Kept by OAuthV1AuthorizeWebView when the authorization page returns a verifier. */
	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}
}
