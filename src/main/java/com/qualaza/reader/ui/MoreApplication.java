/*
 * Shows a web page of more apps inside a WebView over an optional night-mode overlay, and sends
 * every link tapped in that page to an outside app. onCreate builds the screen through init, the
 * back button closes it with RESULT_OK, and onResume/onPause report the screen to StatService.
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.utils.PreferenceUtil;

public class MoreApplication extends Activity implements View.OnClickListener{
	private ImageView backBt = null;
	private WebView webView = null;
	private WebSettings webSet = null;
	private LinearLayout backgroud_image = null;
	private PreferenceUtil preUtil =new PreferenceUtil(MoreApplication.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_application);
		init();
	}
	private void init() {
		backgroud_image = (LinearLayout) findViewById(R.id.backgroud_image);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		
		// A missing theme preference is read as an empty string and treated as day theme; the
		// overlay is shown only for "nightTheme", and any other value leaves it as the layout set
		// it.
		String theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		if("".equals(theme)){
			theme = "dayTheme";
		}
		if("nightTheme".equals(theme)){
			backgroud_image.setVisibility(View.VISIBLE);
		}else if("dayTheme".equals(theme)){
			backgroud_image.setVisibility(View.INVISIBLE);
		}
		
		// Installed before loadUrl so that the first page load and every later navigation go
		// through cbhWebViewClient.
		webView.setWebViewClient(new cbhWebViewClient());  
		//设置webview本地透明背景   
        webView.setBackgroundColor(0);
        webSet =webView.getSettings();
        webSet.setAllowFileAccess(true);//设置webview可读文件数据
        webSet.setJavaScriptEnabled(true);//设置webview支持java script网页
        webView.requestFocusFromTouch();
		webView.loadUrl("http://app.reader.example/download/html/moreapp_reader_android.html");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case  R.id.backBt:
			//在结束aty之前调setResult函数向上一级Activity传值
			setResult(RESULT_OK,getIntent());
			finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause so each visible period of this screen is reported as one
		// session.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/** 
	 * 自定义WebView跳转事件监听类 
	 */  
	private class cbhWebViewClient extends WebViewClient{  
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			//调用外部浏览器  
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));   
			// Returning true stops the WebView from loading the URL itself, so the WebView keeps
			// showing its first page and each link opens in whichever app handles ACTION_VIEW.
			startActivity(intent);  
			return true; 
	  }   
	}
}
