// Stand-in for the real Tencent Open SDK listener (QQ sign-in service, not rebuilt).
// Used by utils.ShareToQQUtil.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
