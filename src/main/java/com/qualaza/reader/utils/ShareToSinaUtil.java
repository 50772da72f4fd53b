/*
 * Binds a Sina Weibo account and records the user's screen name. setSinaOauth opens the Weibo
 * authorize dialog. AuthDialogListener builds the static accessToken from the returned bundle and,
 * if the token is valid, shows a progress dialog and requests users/show.json with reListener.
 * reListener's onComplete saves the screen name and the token, posts the view update, and closes
 * the dialog. Its error paths close the dialog and post a timeout toast.
 */
package com.qualaza.reader.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.qualaza.reader.R;
import com.qualaza.reader.ui.ShareSetting;
import com.qualaza.reader.ui.WeiboShare;
import com.qualaza.reader.widget.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToSinaUtil {
	private Weibo sinaWeibo;
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private final static String REDIRECT_URL = "http://share.example/redirect";
	private Handler mHandler;
	private Context context;
	private ProgressDialog dialog;
	private PreferenceUtil preUtil;
	private String sinaName, uid;
	private int what;
	/**
	 * Static, so shared by all instances; set in AuthDialogListener.onComplete just before the
	 * request whose completion saves it.
	 */
	public static Oauth2AccessToken accessToken;

	/**
	 * Leaves what at 0, so a successful bind updates the WeiboShare views.
	 */
	public ShareToSinaUtil(Context con) {
		context = con;
		mHandler = new Handler();
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在绑定用户信息...");
		preUtil = new PreferenceUtil(context);
	}

	public ShareToSinaUtil(Context con, int what) {
		context = con;
		this.what = what;
		mHandler = new Handler();
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在绑定用户信息...");
		preUtil = new PreferenceUtil(context);
	}

	/**
	 * 开始授权
	 */
	public void setSinaOauth() {
		// A new Weibo instance is fetched on each call, with the fixed key and redirect URL.
		sinaWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		sinaWeibo.authorize(context, new AuthDialogListener());
	}

	/**
	 * 登录成功后获取用户信息
	 */
	RequestListener reListener = new RequestListener() {
		@Override
		public void onIOException(IOException e) {
			// A dropped connection ends like an error: the dialog closes and a message shows.
			onError(null);
		}

		@Override
		public void onError(WeiboException e) {
			// The dialog is cancelled directly, while the toast is posted to mHandler.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showMsg("网络连接超时，请重试...");
				}
			});
		}

		@Override
		public void onComplete(String userJson) {
			JSONObject object;
			try {
				// Invalid JSON or a missing screen_name saves nothing and shows no message, yet
				// the dialog is still closed below.
				object = new JSONObject(userJson);
				sinaName = object.getString("screen_name");
				preUtil.savePreferenceStr("WeiboName", sinaName);
				// Saves the static token from the latest authorization.
				AccessTokenKeeper.keepAccessToken(context, accessToken);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (what == 1) {
							ShareSetting.sina_name
									.setTextColor(context.getResources()
											.getColor(R.drawable.shareNameY));
							ShareSetting.sina_set.setText("取消绑定");
							ShareSetting.sina_set.setTextColor(context
									.getResources().getColor(
											R.drawable.shareSetY));
						} else {
							WeiboShare.weiboName.setText(sinaName);
							WeiboShare.sendWeibo.setText("分享");
							WeiboShare.shareType = "1";
						}
						// "setY" marks Sina as bound; the Sina share type is "1", the QQ one "5".
						preUtil.savePreferenceStr("Sina", "setY");
						showMsg("绑定成功...");
					}
				});
			} catch (JSONException e) {

				e.printStackTrace();
			}
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}
	};

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			uid = values.getString("uid");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// An invalid token sends no request and shows no message.
			if (accessToken.isSessionValid()) {
				dialog.show();
				String url = "https://api.weibo.com/2/users/show.json";
				WeiboParameters bundle = new WeiboParameters();
				bundle.add("access_token", token);
				bundle.add("uid", uid);
				// Runs asynchronously; reListener closes the dialog on completion or on error.
				AsyncWeiboRunner.request(url, bundle, "GET", reListener);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			showMsg("网络连接异常或系统错误");
		}

		@Override
		public void onCancel() {
			showMsg("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Unlike the other callbacks, this one shows the exception's own text.
			showMsg("Auth exception : " + e.getMessage());
		}

	}

	private void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
