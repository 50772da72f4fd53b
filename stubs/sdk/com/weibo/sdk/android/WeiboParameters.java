// Stand-in for the real Sina Weibo SDK request parameters (API service, not rebuilt).
// Used by utils.ShareToSinaUtil.
package com.weibo.sdk.android;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}
}
