// Stand-in for the real Tencent Open SDK exception (QQ API service, not rebuilt).
// Used by utils.ShareToQQUtil and the stand-in com.tencent.tauth.Tencent.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
