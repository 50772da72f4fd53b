/*
 * Tests ShareSetting's bind and unbind rows for three share services. On opening, each row reads a
 * stored preference: "setY" shows 取消绑定, anything else shows 绑定. Clicking a bound row unbinds it
 * and clears its stored tokens. Clicking an unbound row starts a sign-in, which the SDK classes
 * here always cancel. The tenxun row goes through OAuthV1AuthorizeWebView, whose result is fed
 * back by receiveResult.
 */
package com.qualaza.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qualaza.reader.AppTest;
import com.qualaza.reader.R;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.widget.AccessTokenKeeper;
import com.qualaza.reader.widget.OAuthV1AuthorizeWebView;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Bind / unbind Sina, Tencent weibo and QQ. The SDK stand-ins end every sign-in as cancelled and
 * offer no hook to grant one, so a bound row comes from the stored preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSettingTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final PreferenceUtil prefs = new PreferenceUtil(app);

	/**
	 * The row views are static fields of ShareSetting, so this reads the rows of whichever screen
	 * was built last.
	 */
	private static String rows() {
		return ShareSetting.sina_set.getText() + "|" + ShareSetting.tenxun_set.getText() + "|"
				+ ShareSetting.qq_set.getText();
	}

	private static WebView webViewOf(Activity activity) {
		// Assumes the web view is the first child of the first child of the content view; a layout
		// change there breaks this helper.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void boundRowsUnbindAndClearTheStoredTokens() throws Exception {
		// Each service counts as bound by "setY" under its key plus its tokens: Sina, Tenxun with
		// OauthToken and OauthSecret, and qq with QQToken and QQOpenId.
		prefs.savePreferenceStr("Sina", "setY");
		// AccessTokenKeeper keeps the Sina token in the com_weibo_sdk_android preferences, which
		// unbinding must empty.
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("sina-token", "3600"));
		prefs.savePreferenceStr("Tenxun", "setY");
		prefs.savePreferenceStr("OauthToken", "tx-token");
		prefs.savePreferenceStr("OauthSecret", "tx-secret");
		prefs.savePreferenceStr("qq", "setY");
		prefs.savePreferenceStr("QQToken", "qq-token");
		prefs.savePreferenceStr("QQOpenId", "qq-openid");
		ShareSetting share = Robolectric.buildActivity(ShareSetting.class).setup().get();
		assertEquals("取消绑定|取消绑定|取消绑定", rows());

		share.findViewById(R.id.sina_layout).performClick();
		assertEquals("已取消绑定", ShadowToast.getTextOfLatestToast());
		// Unbinding writes "setN" instead of removing the key.
		assertEquals("setN", prefs.getPreferenceStr("Sina"));
		assertTrue(app.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).getAll().isEmpty());
		share.findViewById(R.id.tenxun_layout).performClick();
		// A cleared value reads back as "", the same as a key never written, as seen at the end of
		// the next test.
		assertEquals("", prefs.getPreferenceStr("OauthToken"));
		assertEquals("", prefs.getPreferenceStr("OauthSecret"));
		share.findViewById(R.id.qq_layout).performClick();
		assertEquals("", prefs.getPreferenceStr("QQToken"));
		assertEquals("", prefs.getPreferenceStr("QQOpenId"));
		assertEquals("绑定|绑定|绑定", rows());
		assertEquals("已取消绑定", ShadowToast.getTextOfLatestToast());

		// "setN" reads as unbound when the screen opens again.
		Robolectric.buildActivity(ShareSetting.class).setup();
		assertEquals("绑定|绑定|绑定", rows());
	}

	@Test
	public void bindingStartsEachSignInWhichTheStandInsCancel() throws Exception {
		ShareSetting share = Robolectric.buildActivity(ShareSetting.class).setup().get();
		// Fresh preferences: all three rows start unbound.
		assertEquals("绑定|绑定|绑定", rows());

		share.findViewById(R.id.sina_layout).performClick();
		// The sina sign-in is cancelled on the clicking thread, so its toast is there at once.
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.qq_layout).performClick();
		// The qq cancel toast is posted, so it appears only after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消绑定...", ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.tenxun_layout).performClick();
		ShadowActivity.IntentForResult authorize = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(OAuthV1AuthorizeWebView.class.getName(), authorize.intent.getComponent().getClassName());
		// The tenxun row starts the authorize page for a result with request code 1.
		assertEquals(1, authorize.requestCode);
		OAuthV1AuthorizeWebView page = Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, authorize.intent)
				.setup().get();
		WebView web = webViewOf(page);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://open.t.qq.com/cgi-bin/authorize?oauth_token="));
		// The sign-in page sends the browser back with the verifier.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://share.example/callback?oauth_token=t&oauth_verifier=7731", null);
		assertTrue(page.isFinishing());
		// The page answers with result code 1 and returns the OAuthV1 under "oauth".
		assertEquals(1, shadowOf(page).getResultCode());
		Intent result = shadowOf(page).getResultIntent();
		assertTrue(result.getSerializableExtra("oauth") instanceof OAuthV1);

		// The stand-in issues no access token for it, so the row stays unbound.
		shadowOf(share).receiveResult(authorize.intent, 1, result);
		assertEquals("绑定", ShareSetting.tenxun_set.getText().toString());
		assertEquals("", prefs.getPreferenceStr("Tenxun"));
		assertEquals("", prefs.getPreferenceStr("Sina"));
		assertEquals("", prefs.getPreferenceStr("qq"));
	}

	@Test
	public void authorizePageWaitsForANonEmptyVerifier() throws Exception {
		Intent intent = new Intent(app, OAuthV1AuthorizeWebView.class).putExtra("oauth", new OAuthV1("null"));
		OAuthV1AuthorizeWebView page = Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, intent).setup().get();
		WebView web = webViewOf(page);
		// The authorize URL itself, a callback with an empty oauth_verifier, and an unrelated page
		// all leave the page open. Only a non-empty verifier, such as 7731 in the test above,
		// finishes it.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://open.t.qq.com/cgi-bin/authorize?oauth_token=t", null);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://share.example/callback?oauth_verifier=", null);
		shadowOf(web).getWebViewClient().onPageStarted(web, "about:blank", null);
		assertFalse(page.isFinishing());
	}
}
