// Stand-in for the real Tencent Open SDK (QQ sign-in and share service, not rebuilt).
// Used by utils.ShareToQQUtil.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.NetworkUnavailableException;

/**
 * No QQ service is behind this stand-in: login ends in onCancel and every API request answers
 * with onNetworkUnavailableException, on the caller's thread. A session exists only when the
 * caller sets a token and an openid.
 */
public class Tencent {
	private String accessToken;
	private String openId;
	private long expiresTime;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return accessToken != null && !"".equals(accessToken)
				&& System.currentTimeMillis() < expiresTime;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresTime = 0;
	}

	/** expiresIn is in seconds from now; a value that is no number leaves the session expired. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		listener.onNetworkUnavailableException(new NetworkUnavailableException(
				"stand-in: no QQ service for " + graphPath), state);
	}
}
