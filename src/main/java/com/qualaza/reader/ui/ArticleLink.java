/*
 * Shows a link from an article in an in-app WebView, with its own title bar, a progress strip and
 * a back, forward, refresh and menu toolbar. onCreate reads the "link" extra and init wires the
 * views and loads it. The two client classes feed state back into the activity: cbhWebChromeClient
 * sets the title and the latest URL (showLinkUrl) and resizes the progress strip, while
 * cbhWebViewClient keeps every navigation inside the WebView. reFresh and the popup actions in
 * onClick then work on showLinkUrl, not on the original link.
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.utils.PhoneInfo;
import com.qualaza.reader.utils.PreferenceUtil;

/**
 * 查看文章中的超级链接
 *
 * */
public class ArticleLink extends Activity implements View.OnClickListener{

	private ImageView backBt = null;
	private WebView webView = null;
	private WebSettings webSet = null;
	private LinearLayout backgroud_image = null;
	private PreferenceUtil preUtil = new PreferenceUtil(ArticleLink.this);
	private TextView linkTitle;
	private LinearLayout progresslayout; // 进度条
	/**
	 * Layout params of progresslayout, shared by reFresh and onProgressChanged; changing width and
	 * reapplying them is how the bar's length is set.
	 */
	private ViewGroup.LayoutParams para; // 用于控制进度条长度
	private ImageView linkBackBtn; // 链接工具条返回
	private ImageView linkGoBtn; // 链接工具条 前进
	private ImageView linkRefreshBtn; // 链接工具条 刷新
	private ImageView linkSetBtn; // 链接工具条 点击弹出PopupWindow
	private int screenWidth; // 屏幕宽度
	private String link; // 与intent相关，用于获取加载链接地址
	private String showLinkUrl; // 当前显示的URL , 初始为默认加载的URL，收到页面标题后，显示实时的URL
	private PopupWindow linkShowWindow = null; // 点击setBnt后弹出的窗口，提供三个操作
												 // 用浏览器打开，复制链接，取消
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_link);
		
		// Without extras, link and showLinkUrl stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			link = bundle.getString("link");
			showLinkUrl = link;
		}
		// 初始化UI组件
		init();
	}
	
	private void init() {
		screenWidth = new PhoneInfo(this).getPhoneDisplayWidth();
		
		backgroud_image = (LinearLayout) findViewById(R.id.backgroud_image);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		
		progresslayout = (LinearLayout) findViewById(R.id.progresslayout);
		para = progresslayout.getLayoutParams();
		
		webView = (WebView) findViewById(R.id.webview);
		
		linkTitle = (TextView) findViewById(R.id.linkTitle);
		linkBackBtn = (ImageView) findViewById(R.id.linkBackBtn);
		linkGoBtn = (ImageView) findViewById(R.id.linkGoBtn);
		linkRefreshBtn = (ImageView) findViewById(R.id.linkRefreshBtn);
		linkSetBtn = (ImageView) findViewById(R.id.linkSetBtn);
		
		linkBackBtn.setOnClickListener(this);
		linkGoBtn.setOnClickListener(this);
		linkRefreshBtn.setOnClickListener(this);
		linkSetBtn.setOnClickListener(this);
		
		// An empty stored value counts as dayTheme; any value other than the two names matches
		// neither branch, so the overlay keeps its layout visibility.
		String theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		if("".equals(theme)){
			theme = "dayTheme";
		}
		if("nightTheme".equals(theme)){
			// 夜间模式
			backgroud_image.setVisibility(View.VISIBLE);
		}else if("dayTheme".equals(theme)){
			// 白天模式
			backgroud_image.setVisibility(View.INVISIBLE);
		}
		
		webView.setWebViewClient(new cbhWebViewClient());
		webView.setWebChromeClient(new cbhWebChromeClient());
		// A color of 0 is fully transparent ARGB.
		webView.setBackgroundColor(0);
		webSet = webView.getSettings();
		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		webView.requestFocusFromTouch();
		webView.loadUrl(link);
	}
	
	/**
	 * 使用后退键返回上一个页面而不是直接退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and closes the activity only once there is none;
		// the method returns false in every case.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				setResult(RESULT_OK, getIntent());
				onBackPressed();
				finish();
			}
		}
		return false;
	}
	
	/**
	 * 刷新当前加载网页
	 */
	private void reFresh() {
		// Shrinks the bar to zero width and shows it again, so the next progress callbacks regrow
		// it from the left.
		para.width = 0;
		progresslayout.setLayoutParams(para);
		progresslayout.setVisibility(View.VISIBLE); 
		// Stops any load, drops the cache and reloads showLinkUrl, which is the page last reported
		// by onReceivedTitle rather than the starting link.
		webView.stopLoading();
		webView.clearCache(true);
        webView.loadUrl(showLinkUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before the WebView is destroyed.
		webView.removeAllViews();
		webView.destroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			setResult(RESULT_OK, getIntent());
			onBackPressed();
			finish();
			break;
		case R.id.linkBackBtn:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.linkGoBtn:
			// 必须要在访问历史之后才能前进
			if(webView.canGoForward()) {
			webView.goForward();
			}
			break;
		case R.id.linkRefreshBtn:
			reFresh();
			break;
		case R.id.linkSetBtn:
			// PopupWindow
			showLinkWindow();
			break;
		// openByWeb, copyUrl and cancelView belong to the popup, which also uses this listener;
		// the URL is handed to another app through ACTION_VIEW.
		case R.id.openByWeb:
			if (linkShowWindow.isShowing()) {
				linkShowWindow.dismiss();
			}
			if (showLinkUrl != null && !"".equals(showLinkUrl)) {
				Intent intent= new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(showLinkUrl));
                startActivity(intent);
			}
			break;
		// Copies the trimmed URL; this branch leaves the popup open.
		case R.id.copyUrl:
			if (showLinkUrl != null && !"".equals(showLinkUrl)) {
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(showLinkUrl.trim());
			}
			break;
		case R.id.cancelView:
			if (linkShowWindow.isShowing()) {
				linkShowWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * 弹出设置窗口，浏览器打开，复制链接，取消
	 * */
	private void showLinkWindow() {
		// The popup is inflated and configured only on the first tap and kept in linkShowWindow;
		// later taps only show it again.
		if (linkShowWindow == null) {
			LayoutInflater layoutInflater
			  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);   
			View contentView = layoutInflater.inflate(R.layout.link_setview, null, false);
			
			TextView openByWeb = (TextView) contentView.findViewById(R.id.openByWeb);
			TextView copyUrl = (TextView) contentView.findViewById(R.id.copyUrl);
			TextView cancelView = (TextView) contentView.findViewById(R.id.cancelView);

			openByWeb.setOnClickListener(this);
			copyUrl.setOnClickListener(this);
			cancelView.setOnClickListener(this);

			linkShowWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// Focusable and outside-touchable, with a background set, so a touch outside the popup
			// closes it.
			linkShowWindow.setBackgroundDrawable(new BitmapDrawable());

			linkShowWindow.setFocusable(true);
			linkShowWindow.setOutsideTouchable(true);
			
			linkShowWindow.setAnimationStyle(R.style.showLinkWindow); 
			// Anchored at the bottom of the window, with no offset.
			linkShowWindow.showAtLocation(linkSetBtn, Gravity.BOTTOM, 0, 0);
		} else {
			linkShowWindow.showAtLocation(linkSetBtn, Gravity.BOTTOM, 0, 0);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_previous_in,R.anim.back_previous_out);
	}
	
	private class cbhWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded in this same WebView, and returning true stops the system from
			// handling it.
			view.loadUrl(url);
			overridePendingTransition(R.anim.activity_next_in,R.anim.activity_last_out);
			return true;
		}
	}
	
	/**
	 * WebChromeClient 重写
	 * 加载进度改变
	 * */
	private class cbhWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			linkTitle.setText(title);
			// The page's URL is captured here, so refresh, copy and open-in-browser follow
			// navigation.
			showLinkUrl = view.getUrl();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 1. 改变进度条长度
			// 2. 刷新工具条
			if (newProgress > 70) {
				newProgress = 100;
			}
			para.width = screenWidth * newProgress / 100; 
			progresslayout.setLayoutParams(para);
			if (newProgress == 100) {
				progresslayout.setVisibility(View.GONE); 
			}
			// The toolbar icons are recomputed on every progress event to show whether back and
			// forward are possible.
			if (webView.canGoBack()) {
				linkBackBtn.setBackgroundResource(R.drawable.linkback_selector);
			} else {
				linkBackBtn.setBackgroundResource(R.drawable.link_back_not);
			}
			if (webView.canGoForward()) {
				linkGoBtn.setBackgroundResource(R.drawable.linkgo_selector);
			} else {
				linkGoBtn.setBackgroundResource(R.drawable.link_go_not);
			}
		}

	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // StatService receives matching resume and pause calls for this activity.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
