/*
 * Screen for binding and unbinding three sharing accounts, labelled Sina, Tenxun and QQ. Each
 * account's state lives in a preference ("Sina", "Tenxun", "qq"), where an empty value or "setN"
 * means unbound and anything else means bound. init paints each row from that state, and onClick
 * re-reads it on every tap: a bound account has its stored credentials removed and is marked
 * "setN", while an unbound one starts login. The Tenxun login runs an OAuth 1 exchange through a
 * web view, and onActivityResult finishes it by saving the tokens and marking the account "setY".
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.utils.QHttpClient;
import com.qualaza.reader.R;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.utils.ShareToQQUtil;
import com.qualaza.reader.utils.ShareToSinaUtil;
import com.qualaza.reader.widget.AccessTokenKeeper;
import com.qualaza.reader.widget.OAuthV1AuthorizeWebView;

import org.json.JSONObject;

/**
 * 分享设置界面
 * 
 * 
 */
public class ShareSetting extends Activity implements View.OnClickListener {
	/**
	 * Built during field initialisation, before onCreate runs, using the activity itself as its
	 * context.
	 */
	private PreferenceUtil preUtil = new PreferenceUtil(ShareSetting.this);
	private ImageView backBt;
	private LinearLayout backgroud_image = null;
	private LinearLayout sina_layout;
	private LinearLayout tenxun_layout;
	private LinearLayout qq_layout;
	/**
	 * Public static, so these row views stay reachable from outside this activity after init has
	 * assigned them.
	 */
	public static TextView sina_name;
	public static TextView tenxun_name;
	public static TextView qq_name;
	public static TextView sina_set;
	public static TextView tenxun_set;
	public static TextView qq_set;
	private String sinaSet;
	private String tenxunSet;
	private String qqSet;

	// Tenxun oauth
	private OAuthV1 oauth;

	private String oauthKey = "YOUR_TENCENT_APP_KEY";
	private String oauthSecret = "YOUR_TENCENT_APP_SECRET";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupFullscreen();
		setContentView(R.layout.share_set);
		init();
		String theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		// A missing theme preference reads back as "", which is treated as the day theme.
		if ("".equals(theme)) {
			theme = "dayTheme";
		}
		// The night theme shows a darkening background layer and the day theme hides it; any other
		// value leaves the layout's own visibility.
		if ("nightTheme".equals(theme)) {
			backgroud_image.setVisibility(View.VISIBLE);
		} else if ("dayTheme".equals(theme)) {
			backgroud_image.setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		backgroud_image = (LinearLayout) findViewById(R.id.backgroud_image);
		backBt = (ImageView) findViewById(R.id.backBt);
		sina_name = (TextView) findViewById(R.id.sina_name);
		tenxun_name = (TextView) findViewById(R.id.tenxun_name);
		qq_name = (TextView) findViewById(R.id.qq_name);
		sina_set = (TextView) findViewById(R.id.sina_set);
		tenxun_set = (TextView) findViewById(R.id.tenxun_set);
		qq_set = (TextView) findViewById(R.id.qq_set);
		sina_layout = (LinearLayout) findViewById(R.id.sina_layout);
		tenxun_layout = (LinearLayout) findViewById(R.id.tenxun_layout);
		qq_layout = (LinearLayout) findViewById(R.id.qq_layout);

		backBt.setOnClickListener(this);
		sina_layout.setOnClickListener(this);
		tenxun_layout.setOnClickListener(this);
		qq_layout.setOnClickListener(this);
		// 改变新浪 腾讯 qq的颜色

		// 新浪
		sinaSet = preUtil.getPreferenceStr("Sina");
		// Bound unless the value is "" or "setN", e.g. "setY" shows the bound colours and "取消绑定"
		// (unbind) as the action.
		if (!"".equals(sinaSet) && !"setN".equals(sinaSet)) {
			sina_name.setTextColor(getResources().getColor(
					R.drawable.shareNameY));
			sina_set.setText("取消绑定");
			sina_set.setTextColor(getResources().getColor(R.drawable.shareSetY));
		} else {
			sina_name.setTextColor(getResources().getColor(
					R.drawable.shareNameN));
			sina_set.setText("绑定");
			sina_set.setTextColor(getResources().getColor(R.drawable.shareSetN));

		}

		// 腾讯
		tenxunSet = preUtil.getPreferenceStr("Tenxun");
		if (!"".equals(tenxunSet) && !"setN".equals(tenxunSet)) {
			tenxun_name.setTextColor(getResources().getColor(
					R.drawable.shareNameY));
			tenxun_set.setText("取消绑定");
			tenxun_set.setTextColor(getResources()
					.getColor(R.drawable.shareSetY));
		} else {
			tenxun_name.setTextColor(getResources().getColor(
					R.drawable.shareNameN));
			tenxun_set.setText("绑定");
			tenxun_set.setTextColor(getResources().getColor(R.drawable.shareSetN));
		}
			

		// QQ
		qqSet = preUtil.getPreferenceStr("qq");
		if (!"".equals(qqSet) && !"setN".equals(qqSet)) {
			qq_name.setTextColor(getResources().getColor(R.drawable.shareNameY));
			qq_set.setText("取消绑定");
			qq_set.setTextColor(getResources().getColor(R.drawable.shareSetY));
		} else {
			qq_name.setTextColor(getResources().getColor(R.drawable.shareNameN));
			qq_set.setText("绑定");
			qq_set.setTextColor(getResources().getColor(R.drawable.shareSetN));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			setResult(-1, this.getIntent());
			finish();
			break;
		case R.id.sina_layout: {
			sinaSet = preUtil.getPreferenceStr("Sina");
			if (!"".equals(sinaSet) && !"setN".equals(sinaSet)) {
				// Unbinding Sina clears the kept access token and then every WebView cookie, which
				// removes any stored web login along with it.
				AccessTokenKeeper.clear(this);
				// CookieSyncManager must be created before getInstance can be used, which is why
				// createInstance is called first.
				CookieSyncManager.createInstance(this);
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeAllCookie();
				
				sina_name.setTextColor(getResources().getColor(
						R.drawable.shareNameN));
				sina_set.setText("绑定");
				sina_set.setTextColor(getResources().getColor(
						R.drawable.shareSetN));
				preUtil.savePreferenceStr("Sina", "setN");
				showMsg("已取消绑定");
			} else {
				// Unbound: login is delegated to ShareToSinaUtil; the row here is not repainted
				// and still shows the unbound look afterwards.
				ShareToSinaUtil sinaUtil = new ShareToSinaUtil(this, 1);
				sinaUtil.setSinaOauth();
			}
		}
			break;
		case R.id.tenxun_layout: {
			tenxunSet = preUtil.getPreferenceStr("Tenxun");
			if (!"".equals(tenxunSet) && !"setN".equals(tenxunSet)) {
				// Blanking both saved tokens and writing "setN" makes the next tap start a fresh
				// OAuth flow.
				preUtil.savePreferenceStr("OauthToken", "");
				preUtil.savePreferenceStr("OauthSecret", "");
				preUtil.savePreferenceStr("Tenxun", "setN");
				
				tenxun_name.setTextColor(getResources().getColor(
						R.drawable.shareNameN));
				tenxun_set.setText("绑定");
				tenxun_set.setTextColor(getResources().getColor(
						R.drawable.shareSetN));

				showMsg("已取消绑定");
			} else {

				oAuthTenxun();

			}
		}
			break;
		case R.id.qq_layout: {
			qqSet = preUtil.getPreferenceStr("qq");
			if (!"".equals(qqSet) && !"setN".equals(qqSet)) {
				// The QQ logout call runs before the stored token, open id and expiry values are
				// blanked.
				ShareToQQUtil qqUtil = new ShareToQQUtil(this, 1);
				qqUtil.logoutOauth();
				// 删除
				preUtil.savePreferenceStr("QQToken", "");
				preUtil.savePreferenceStr("QQOpenId", "");
				preUtil.savePreferenceStr("ExpresIn", "");
				preUtil.savePreferenceStr("qq", "setN");
				qq_name.setTextColor(getResources().getColor(
						R.drawable.shareNameN));
				qq_set.setText("绑定");
				qq_set.setTextColor(getResources().getColor(
						R.drawable.shareSetN));
				showMsg("已取消绑定");
			} else {
				// Unbound: QQ login is left to ShareToQQUtil; this screen does not update the row
				// itself.
				ShareToQQUtil qqUtil = new ShareToQQUtil(this, 1);
				qqUtil.loginAndOauth();
			}
		}
			break;

		default:
			break;
		}
	}

	private void setupFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除title内容的显示
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	// oauth 腾讯
	public void oAuthTenxun() {

		// Each attempt starts from a new OAuth object holding this app's consumer key and secret.
		oauth = new OAuthV1("null");
		oauth.setOauthConsumerKey(oauthKey);
		oauth.setOauthConsumerSecret(oauthSecret);
		// The shared HTTP client is shut down and replaced before the request-token call, so every
		// attempt runs on a new client.
		OAuthV1Client.getQHttpClient().shutdownConnection();
		OAuthV1Client.setQHttpClient(new QHttpClient());
		// 请求Request Token
		try {
			// If the request-token call throws, the trace is printed and the web view is still
			// opened with whatever oauth object is held at that point.
			oauth = OAuthV1Client.requestToken(oauth);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, OAuthV1AuthorizeWebView.class);
		intent.putExtra("oauth", oauth);
		// Request code 1 pairs this launch with the check in onActivityResult.
		startActivityForResult(intent, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request code 1 coming back with result code 1; a cancelled or other result
		// leaves the account unbound and the row unchanged.
		if (1 == requestCode && 1 == resultCode) {
			oauth = (OAuthV1) data.getExtras().getSerializable("oauth");
			UserAPI getUserNiName = new UserAPI("1.0");
			try {
				oauth = OAuthV1Client.accessToken(oauth);
				// The user-info response is expected to be JSON with a "data" object holding a
				// "nick" field, which is saved as "nickName".
				String userjson = getUserNiName.info(oauth, "json");

				// 获取用户名字
				if (!"".equals(userjson) && null != userjson) {
					JSONObject jsonResult = new JSONObject(userjson);
					String userData = jsonResult.getString("data");
					JSONObject jsonData = new JSONObject(userData);
					String nickName = jsonData.getString("nick");
					preUtil.savePreferenceStr("nickName", nickName);
				}

				// Tokens and the "setY" flag are written only after the nickname step, so an
				// exception there leaves the account unbound and shows the error toast.
				preUtil.savePreferenceStr("OauthToken", oauth.getOauthToken());
				preUtil.savePreferenceStr("OauthSecret",
						oauth.getOauthTokenSecret());
				preUtil.savePreferenceStr("Tenxun", "setY");

				tenxun_name.setTextColor(getResources().getColor(
						R.drawable.shareNameY));
				tenxun_set.setText("取消绑定");
				tenxun_set.setTextColor(getResources().getColor(
						R.drawable.shareSetY));

			} catch (Exception e) {
				e.printStackTrace();
				showMsg("网络连接异常或系统错误");
			}

		}
	}

	/**
	 * Short toast used for the unbind confirmations and the network error.
	 */
	private void showMsg(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
