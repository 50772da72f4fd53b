/*
 * Binds a QQ account through the Tencent SDK, shares a News item to QQ Zone, and keeps the session
 * in preferences between runs. loginAndOauth opens the SDK login when no session is valid. Its
 * listener records the token, the openid and the expiry time, then calls getUserNickName, which
 * shows a progress dialog and requests the nickname. On success that step saves every value and
 * updates either the ShareSetting or the WeiboShare views, depending on what. oAuthed reads the
 * saved values back, restores them into the Tencent instance and calls shareToQQ, which posts the
 * news item. ready() guards both requests.
 */
package com.qualaza.reader.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.qualaza.reader.R;
import com.qualaza.reader.object.News;
import com.qualaza.reader.ui.ShareSetting;
import com.qualaza.reader.ui.WeiboShare;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToQQUtil {

	/**
	 * Holds the session that ready() checks and that oAuthed restores.
	 */
	private Tencent tencent;
	private Context context;
	private String appid = "YOUR_QQ_APP_ID";
	private Handler mHandler;
	private PreferenceUtil preUtil;
	private String qqAccessToken;
	private String qqOpenid;
	/**
	 * Permissions requested at login, as one comma-separated string.
	 */
	private String scope = "get_user_info,add_t,add_share";
	private ProgressDialog dialog;
	private News news;
	/**
	 * Time of expiry in epoch seconds, as text; set at login or read back from preferences.
	 */
	private String expresIn;
	/**
	 * A value of 1 makes a successful bind update the ShareSetting views, and any other value
	 * updates WeiboShare; only the first constructor sets it.
	 */
	private int what;

	public ShareToQQUtil(Context con, int what) {
		context = con;
		this.what = what;
		mHandler = new Handler();
		preUtil = new PreferenceUtil(context);
		tencent = Tencent.createInstance(appid, context);
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在绑定用户信息...");
	}

	/**
	 * For sharing through oAuthed; what stays 0 here.
	 */
	public ShareToQQUtil(Context con, News news) {
		context = con;
		this.news = news;
		mHandler = new Handler();
		preUtil = new PreferenceUtil(context);
		tencent = Tencent.createInstance(appid, context);
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在绑定用户信息...");
	}

	/**
	 * 开始授权
	 */
	public void loginAndOauth() {
		// With a valid session, nothing happens: no login, no dialog, no message.
		if (!tencent.isSessionValid()) {
			IUiListener listener = new BaseUIListener() {
				@Override
				protected void doComplete(
					org.json.JSONObject json) {
					if (null == json || "".equals(json)) {
						return;
					}
					try {
						qqAccessToken = json.getString("access_token");
						qqOpenid = json.getString("openid");
						// Kept as the time of expiry in seconds, not as seconds from now.
						expresIn = String.valueOf(System.currentTimeMillis() / 1000
								+ json.getLong("expires_in"));
						// Reached only when all three keys parse; a missing key raises
						// JSONException, which skips the nickname request.
						getUserNickName();
					} catch (JSONException e) {// login 返回 的结果 失败
						e.printStackTrace();
					}
				}
			};
			// The cast needs context to be an Activity; any other Context throws
			// ClassCastException here.
			tencent.login((Activity) context, scope,
				listener);

		}
	}

	/**
	 * 调用 get_simple_userinfo 获取用户的qq昵称
	 */
	private void getUserNickName() {
		// When the session is invalid, ready() shows the expiry toast and the dialog is never
		// shown.
		if (ready()) {
			IRequestListener reListener = new BaseApiListener(
				"get_simple_userinfo", false) {
				@Override
				protected void doComplete(
					org.json.JSONObject response, Object state) {
					super.doComplete(response, state);
					try {
						int ret = response.getInt("ret");
						// Only ret 0 counts as success; the nickname is saved on the listener's
						// thread, while the other values and the view changes are posted to
						// mHandler.
						if (ret == 0) {
							final String nickName = response
								.getString("nickname");
							preUtil.savePreferenceStr(
								"QQNickname", nickName);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// These are the keys that oAuthed reads back to restore the
									// session.
									preUtil.savePreferenceStr(
										"qq", "setY");
									preUtil.savePreferenceStr(
										"QQToken",
										qqAccessToken);
									preUtil.savePreferenceStr(
										"QQOpenId",
										qqOpenid);
									preUtil.savePreferenceStr(
										"ExpresIn",
										expresIn);
									if (dialog
										.isShowing()) {
										dialog.cancel();
									}
									if (what == 1) {
										ShareSetting.qq_name
											.setTextColor(context
												.getResources()
												.getColor(
													R.drawable.shareNameY));
										ShareSetting.qq_set
											.setText("取消绑定");
										ShareSetting.qq_set
											.setTextColor(context
												.getResources()
												.getColor(
													R.drawable.shareSetY));
									} else {
										WeiboShare.weiboName
											.setText(nickName);
										WeiboShare.sendWeibo
											.setText("分享");
										// QQ's share type is "5"; the Sina bind sets "1".
										WeiboShare.shareType = "5";
									}
								}
							});
						} else {
							// On a nonzero ret nothing is saved; the dialog is closed and an error
							// toast is posted.
							showResult("网络连接异常或系统错误");
							if (dialog.isShowing()) {
								dialog.cancel();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			tencent.requestAsync(
				"user/get_simple_userinfo",
				null, "GET", reListener, null);
			// The response handler above or an error callback of BaseApiListener closes this
			// dialog.
			dialog.show();
		}
	}

	/**
	 * 注销QQ登陆
	 */
	public void logoutOauth() {
		// Only the SDK session is cleared here; the preference keys saved at bind time are left as
		// they are.
		tencent.logout(context);
	}

	/**
	 * 直接获取token和Openid，分享到qq空间
	 */
	public void oAuthed() {
		qqAccessToken = preUtil.getPreferenceStr("QQToken");
		qqOpenid = preUtil.getPreferenceStr("QQOpenId");
		expresIn = preUtil.getPreferenceStr("ExpresIn");
		// An empty token or openid means no bind was saved, and the call does nothing and shows
		// nothing. Otherwise ExpresIn must parse as a long; for example, a stored "8200" read at
		// 1000 s gives "7200" seconds left.
		if ("".equals(qqAccessToken) || "".equals(qqOpenid)) {
		} else {
			// The session is restored first, so that ready() in shareToQQ sees it as valid. The
			// SDK takes the seconds left until the stored time of expiry.
			tencent.setAccessToken(qqAccessToken, String.valueOf(Long.parseLong(expresIn)
					- System.currentTimeMillis() / 1000));
			tencent.setOpenId(qqOpenid);
			shareToQQ(news);
		}
	}

	/**
	 * 分享到QQ空间
	 *
	 * @param news
	 */
	private void shareToQQ(News news) {
		// Uses news, which only the News constructor sets.
		if (ready()) {
			Bundle parmas = new Bundle();
			parmas.putString("title", news.getTitle());// 分享时显示的标题
			parmas.putString("url", news.getWeblink());// 所分享的URL
			parmas.putString("summary", news.getDescription()
				+ "(来自21世纪阅读器)");// 分享时显示的摘要
			// An empty photo leaves out "images"; a null photo is still passed, since
			// "".equals(null) is false.
			if (!"".equals(news.getPhoto())) {
				parmas.putString("images", news.getPhoto());// 分享时显示的图片
			}
			parmas.putString("site", "来自21世纪阅读器");// 分享此消息的网站名称
			parmas.putString("fromurl",
					"http://reader.example/?page_id=2079");// 分享此消息的网站地址
			parmas.putString("type", "4");// 分享消息内容的类型
			// The scope and flag are ignored by BaseApiListener.
			IRequestListener reListener = new BaseApiListener("add_share",
				true) {
				@Override
				protected void doComplete(
					org.json.JSONObject response, Object state) {
					super.doComplete(response, state);
					try {
						int ret = response.getInt("ret");
						// The toast is posted through mHandler, so this listener can run on any
						// thread.
						if (ret == 0) {
							showResult("分享成功...");
						} else {
							showResult("连接失败，请稍后再试...");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			tencent.requestAsync("share/add_share", parmas,
				"POST", reListener, null);
		}
	}

	/**
	 * 判断QQ是否授权到期
	 */
	private boolean ready() {
		// Both a valid session and a set openid are needed.
		boolean ready = tencent.isSessionValid()
			&& tencent.getOpenId() != null;
		if (!ready) {
			showMsg("QQ验证已过期，请重新登陆...");
		}
		return ready;
	}

	/**
	 * Posts the toast to mHandler's thread.
	 */
	private void showResult(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showMsg(msg);
			}
		});
	}

	private void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The constructor arguments are not stored. Every error callback closes the dialog and shows a
	 * message.
	 */
	private class BaseApiListener implements IRequestListener {

		public BaseApiListener(String scope, boolean needReAuth) {
		}

		/**
		 * The add_share path never shows the dialog, so there the isShowing check skips the
		 * cancel.
		 */
		private void onFailure() {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			showResult("网络连接异常或系统错误");
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}

		/**
		 * Empty by default; the request listeners above override it with their response handling.
		 */
		protected void doComplete(JSONObject response, Object state) {
		}

		@Override
		public void onIOException(IOException e, Object state) {
			onFailure();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
			Object state) {
			onFailure();
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			onFailure();
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
											  Object state) {
			onFailure();
		}

		@Override
		public void onSocketTimeoutException(
			SocketTimeoutException e, Object state) {
			onFailure();
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			onFailure();
		}

		@Override
		public void onHttpStatusException(HttpStatusException e,
										  Object state) {
			onFailure();
		}

		@Override
		public void onNetworkUnavailableException(
			NetworkUnavailableException e, Object state) {
			onFailure();
		}


	}

	private class BaseUIListener implements IUiListener {

		protected void doComplete(JSONObject json) {

		}

		/**
		 * 处理QQ返回的信息
		 */
		@Override
		public void onComplete(JSONObject jsons) {
			doComplete(jsons);
		}

		/**
		 * A login error ends with no message and no change of state.
		 */
		@Override
		public void onError(UiError e) {

		}

		/**
		 * 登陆取消时
		 */
		@Override
		public void onCancel() {
			// Posted through mHandler like the other toasts of the listeners.
			showResult("取消绑定...");
		}

	}
}
