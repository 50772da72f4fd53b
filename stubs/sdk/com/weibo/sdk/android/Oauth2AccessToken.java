// Stand-in for the real Sina Weibo SDK access token (sign-in service, not rebuilt).
// Used by utils.ShareToSinaUtil and widget.AccessTokenKeeper.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token;
	/** When the token expires, in milliseconds; 0 means it does not expire. */
	private long expiresTime;

	/** expiresIn is in seconds from now; null, "0" or no number sets no expiry. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null && !"0".equals(expiresIn)) {
			try {
				expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
	}

	public boolean isSessionValid() {
		return token != null && !"".equals(token)
				&& (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
