// Stand-in for the real Tencent Open SDK error (QQ sign-in service, not rebuilt).
// Used by utils.ShareToQQUtil (only as the type of IUiListener.onError's argument).
package com.tencent.tauth;

public class UiError {
}
