/*
 * The OAuthV1 travels both ways as the "oauth" extra, so the caller must supply one that already
 * holds a request token. Pages without a verifier load normally. Leaving before a verifier arrives
 * sets no result.
 */
package com.qualaza.reader.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tencent.weibo.oauthv1.OAuthV1;

/**
 * 腾讯微博OAuth1.0授权页面。
 * 用Intent中"oauth"的request token打开授权页，授权后页面带着oauth_verifier返回时，
 * 把verifier存入OAuthV1，以结果码1和"oauth"返回给启动它的Activity。
 */
public class OAuthV1AuthorizeWebView extends Activity {
	/** 授权成功的结果码 */
	public static final int RESULT_CODE = 1;
	/** 授权页地址 */
	private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/authorize?oauth_token=";

	private OAuthV1 oauth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oauth = (OAuthV1) getIntent().getSerializableExtra("oauth");

		LinearLayout layout = new LinearLayout(this);
		WebView webView = new WebView(this);
		layout.addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 授权后的回调地址带有oauth_verifier
				Uri uri = Uri.parse(url);
				// getQueryParameter throws on opaque URIs such as mailto: ones, so those count as
				// having no verifier.
				String verifier = uri.isHierarchical() ? uri.getQueryParameter("oauth_verifier") : null;
				if (verifier != null && verifier.length() > 0) {
					// Stops the callback page from loading, since only its query parameters are
					// needed.
					view.stopLoading();
					oauth.setOauthVerifier(verifier);
					Intent intent = new Intent();
					intent.putExtra("oauth", oauth);
					// Result code 1 rather than RESULT_OK, so the caller must compare against
					// RESULT_CODE.
					setResult(RESULT_CODE, intent);
					finish();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.loadUrl(AUTHORIZE_URL + oauth.getOauthToken());
	}
}
