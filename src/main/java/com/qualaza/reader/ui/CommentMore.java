/*
 * Lists reader comments for a news item inside a pull-to-refresh WebView that holds a fixed HTML
 * page with JavaScript helpers. getComment builds a paged request URL and starts DoGetThread with
 * the activity's handler; code 1 in handleMessage passes the reply to showComment. showComment
 * parses it, builds escaped HTML, swaps smiley names for drawable images and appends the result
 * through the page's getComment function. pageNumber, refreshView and commentLoadFailed are shared
 * across these steps: pulling from the start resets to page 1 and clears the list, and pulling
 * from the end appends the next page.
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.qualaza.reader.R;
import com.qualaza.reader.object.CommentContent;
import com.qualaza.reader.object.News;
import com.qualaza.reader.thread.DoGetThread;
import com.qualaza.reader.utils.Expressions;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.NetworkControl;
import com.qualaza.reader.utils.PreferenceUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentMore extends Activity implements View.OnClickListener , PullToRefreshBase.OnRefreshListener<WebView> {

	private ProgressBar dialog;
	private int catid;
	private News news;
	private WebView webView;
	private PreferenceUtil preUtil;
	private ImageView back;
	private LinearLayout backgroud_image;
	private PullToRefreshWebView mPullRefreshWebView;
	private PullToRefreshBase<WebView> refreshView;
	private LinearLayout comment_loading;
	private LinearLayout comment_LinearLayout;
	private TextView tv;
	/**
	 * Next page to request: starts at 1, goes up after each request and returns to 1 on a pull
	 * from the start.
	 */
	private int pageNumber = 1;
	private String commentUrl;
	
	private int[] expressionImages;
	private int[] expressionImages1;
	private int[] expressionImages2;
	/**
	 * The smiley names split into three groups of eight, matched by index to the image-call arrays
	 * of the same group.
	 */
	private String[] expressionImageNames = new String[8];
	private String[] expressionImageNames1 = new String[8];
	private String[] expressionImageNames2 = new String[8];
	private String[] expressionImageCalls;
	private String[] expressionImageCalls1;
	private String[] expressionImageCalls2;
	private String[] expressionImageBg;
	private String[] expressionImageBg1;
	private String[] expressionImageBg2;
	private int[] expressionImgesBg;
	private int[] expressionImgesBg1;
	private int[] expressionImgesBg2;
	
	/**
	 * Set when a first load fails, so a tap on comment_LinearLayout starts one retry.
	 */
	private boolean commentLoadFailed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptr_webview);
		
		Intent intent = getIntent();
		if (intent != null) {
			commentUrl = intent.getStringExtra("comment_url");
			news = (News) intent.getSerializableExtra("news");
			catid = news.getCatId();
		}
		
		// Get PullToRefreshWebView from layout
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		webView = mPullRefreshWebView.getRefreshableView();
		mPullRefreshWebView.setOnRefreshListener(this);
		back = (ImageView)findViewById(R.id.backBt);
		back.setOnClickListener(this);
		dialog = (ProgressBar) findViewById(R.id.comment_loading_progressbar);
		tv = (TextView) findViewById(R.id.comment_loading_textview);
		comment_loading = (LinearLayout) findViewById(R.id.loadingComment);
		comment_LinearLayout = (LinearLayout) findViewById(R.id.comment_LinearLayout);
		comment_LinearLayout.setOnClickListener(this);
		backgroud_image = (LinearLayout) findViewById(R.id.backgroud_image);
		
		// Set up the WebView
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SampleWebViewClient());
		final String mimeType = "text/html";
		final String encoding = "utf-8";
		// Page shell: getComment appends markup to addCommentUl, clearComment empties it, and
		// showComment replaces the whole container.
		final String html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" + 
				"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
				"<meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0, maximum-scale=1.0'/>" +
				"<style type=\"text/css\">body{font-size:16px; margin:0px; padding:0; color:#333333}" +
				"p,form,img,ul,li{border:0;margin:0;padding:0; line-height:22px; list-style-type:none}" +
				".rep { height:25px; margin:0 0 10px 0;}.rep h5 { height:28px; line-height:28px;color:#c80000; font-size:16px; margin:0 15px; border-bottom:solid 1px #CCCCCC }" +
				".rep_cont { margin:0 15px}.lecvmessage { margin:0 15px}" +
				".dv { line-height:24px; font-size:12px; margin:0 0 5px 0; padding:0 0 5px 0; }" +
				".im { float:left;margin:6px 0 0 0;}.dd {margin:0 0 0 30px}" +
				".sp1 { padding:0 0 0 10px;color:#B90601;font-size:12px}.sp2 { color:#999999; padding:0 0 0 10px;font-size:12px}" +
				".p1 { padding:0 0 0 40px;font-size:14px; color:#000;margin:5px 0 0 0}.line {border-bottom:dotted 1px #CCCCCC;margin:0 0 10px 0}" +
				"</style><script type='text/javascript'>function showComment(commentStr) {document.getElementById('commentContainer').innerHTML = commentStr;}" +
				"function getComment(commentStr) {document.getElementById('addCommentUl').innerHTML = document.getElementById('addCommentUl').innerHTML + commentStr;}" +
				"function clearComment() {document.getElementById('addCommentUl').innerHTML = '';}" +
				"</script></head><div id='commentContainer'><div class='rep'><h5>读者评论</h5></div><ul class='lecvmessage' id='addCommentUl'></ul></div></body></html>";
		webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
		
		// 表情符号初始化
		String[] smiles_name = getResources().getStringArray(R.array.smilies_names);
		expressionImages = Expressions.expressionImgs;
		expressionImgesBg = Expressions.expressionImgsBg;
		// Names 0 to 7 go to the first group, 8 to 15 to the second and the rest to the third; for
		// example i = 10 lands in expressionImageNames1[2].
		int j = 0;
		int k = 0;
		for (int i = 0; i < smiles_name.length; i++) {
			if (i < 8) {
				expressionImageNames[i] = smiles_name[i];
			} else if (i >= 8 && i < 16) {
				expressionImageNames1[j] = smiles_name[i];
				j++;
			} else {
				expressionImageNames2[k] = smiles_name[i];
				k++;
			}
		}
		expressionImageCalls = Expressions.expressionImgCalls;
		expressionImageBg = Expressions.expressionImgBg;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImgesBg1 = Expressions.expressionImgsBg1;
		expressionImageCalls1 = Expressions.expressionImgCalls1;
		expressionImageBg1 = Expressions.expressionImgBg1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImgesBg2 = Expressions.expressionImgsBg2;
		expressionImageCalls2 = Expressions.expressionImgCalls2;
		expressionImageBg2 = Expressions.expressionImgBg2;
		getComment();
		preUtil = new PreferenceUtil(this);
		String theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		// An empty value or dayTheme hides the night overlay; any other value shows it.
		if("".equals(theme) || theme.equals("dayTheme")){
			// 白天模式
			backgroud_image.setVisibility(View.INVISIBLE);
		}else{
			// 夜间模式
			backgroud_image.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Links inside the comment page open in the same WebView.
	 */
	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	private void getComment() {
		if (NetworkControl.getNetworkState(this)) {
			if (commentUrl != null && news != null) {
				// The article's web link is URL-encoded; newspaper id, category and page are
				// appended as plain values.
				String posUrl = commentUrl + "?url_long=" + URLEncoder.encode(String.valueOf(news.getWeblink()))
						+ "&newspaperid=" + news.getNewsId() + "&catid=" + catid
						+ "&page=" + pageNumber;
				DoGetThread doGet = new DoGetThread(CommentMore.this, handler,
						posUrl, "", 1);
				doGet.start();
				// The page goes up as soon as the thread starts, whatever the reply turns out to
				// be.
				pageNumber++;
			}
		} else {
			// Offline on first load (overlay still visible), code 2 is posted after 2000 ms to
			// show the failure text; once comments are showing, a toast is shown and the pull
			// gesture ends.
			if (comment_loading.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessageDelayed(2, 2000);
			}
			if (comment_loading.getVisibility() == View.GONE) {
				Toast.makeText(CommentMore.this, "网络不给力", Toast.LENGTH_SHORT)
						.show();
				if (refreshView != null) {
					refreshView.onRefreshComplete();
				}
			}
		}
	}
	
	private void showComment(String comments) {
		String commentKey = "\"";
		String commentStr = null;
		if (comments != null && comments.length() > 0) {
			// 将双引号替换为单引号后再解析
			comments = comments.replaceAll(commentKey, "'");
			List<CommentContent> commentList = JsonHandler.getCommentList(comments);
			if (commentList != null && commentList.size() > 0) {
				commentStr = "";
				for (CommentContent commentContent : commentList) {
					// A comment with an avatar URL uses it as the image; otherwise the bundled
					// face.jpg drawable is used.
					if (commentContent.getAvatar() != null && commentContent.getAvatar().length() > 0) {
						commentStr = commentStr +
								"<div class='dv'><div class='da'><img class='im' src='" + escapeHtml(commentContent.getAvatar()) +"' width='35' height='35' />" +
								"<div class='dd'><div class='sp1'>" + escapeHtml(commentContent.getUsername()) + "</div>" +
								"<div class='sp2'>" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(commentContent.getAddtime()) * 1000)) + "</div>" +
								"</div><p class='p1'>" + escapeHtml(commentContent.getContent()) + "</p>" +
								"</div></div><div class='line'></div>";
					} else {
						commentStr = commentStr +
								"<div class='dv'><div class='da'><img class='im' src='file:///android_res/drawable/face.jpg' width='35' height='35' />" +
								"<div class='dd'><div class='sp1'>" + escapeHtml(commentContent.getUsername()) + "</div>" +
								"<div class='sp2'>" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(commentContent.getAddtime()) * 1000)) + "</div>" +
								"</div><p class='p1'>" + escapeHtml(commentContent.getContent()) + "</p>" +
								"</div></div><div class='line'></div>";
					}
				}
				// Each smiley name found in the built HTML is replaced in all its occurrences by a
				// 60x60 img tag pointing at the matching drawable.
				for (int i = 0; i < expressionImageCalls.length; i ++) {
					if (commentStr.contains(expressionImageNames[i])) {
						commentStr = commentStr.replace(expressionImageNames[i],"<img src = 'file:///android_res/drawable/"+ expressionImageCalls[i] +"' style='width:60px;height:60px;'/>");						
					}
				}
				for (int i = 0; i < expressionImageCalls1.length; i++) {
					if (commentStr.contains(expressionImageNames1[i])) {
						commentStr = commentStr.replace(expressionImageNames1[i],"<img src = 'file:///android_res/drawable/"+ expressionImageCalls1[i] +"' style='width:60px;height:60px;'/>");	
					}
				}
				for (int i = 0; i < expressionImageCalls2.length; i ++) {
					if (commentStr.contains(expressionImageNames2[i])) {
						commentStr = commentStr.replace(expressionImageNames2[i],"<img src = 'file:///android_res/drawable/"+ expressionImageCalls2[i] +"' style='width:60px;height:60px;'/>");	
					}
				}
				// New comments are appended through the page's getComment function, so earlier
				// pages stay in place.
				webView.loadUrl("javascript:getComment(\""+ commentStr + "\")");
			} else {
				// An empty list and an empty reply both end with the no-more-comments toast.
				Toast.makeText(this, R.string.no_more_comment, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.no_more_comment, Toast.LENGTH_SHORT).show();
		}
		
		// The first reply, even an empty one, replaces the loading overlay with the WebView.
		if (comment_loading.getVisibility() == View.VISIBLE) {
			comment_loading.setVisibility(View.GONE);
			mPullRefreshWebView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
		}
		
		// refreshView is set only after a pull, so the first load skips this.
		if (refreshView != null) {
			refreshView.onRefreshComplete();
		}
	}
	
	/**
	 * null comes back as null; "a<b" becomes "a&lt;b". Quotes and backslashes become entities, so
	 * user text cannot end or escape the attribute or the javascript: string literal it is placed
	 * in.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '\\': sb.append("&#92;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		} else if (v == comment_LinearLayout) {
			// A retry happens only after a failure and while the overlay is still up; the flag is
			// cleared first, so repeated taps start only one request.
			if (commentLoadFailed) {
				commentLoadFailed = false;
				if (comment_loading.getVisibility() == View.VISIBLE) {
					tv.setText(R.string.comment_loading);
					dialog.setVisibility(View.VISIBLE);
					getComment();
				}
			}
		}
	}
	
	/**
	 * Message code 1 carries the reply text in obj for showComment; code 2 switches the overlay to
	 * the failure state and enables tap-to-retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String returnText = (String) msg.obj;

			switch (msg.what) {
			case 1:
				showComment(returnText);
				break;
			case 2:
				tv.setText(R.string.comment_loading_fail);
				dialog.setVisibility(View.GONE);
				commentLoadFailed =true;
				break;
			}

		}
	};
	
	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// Kept so showComment and getComment can end the pull gesture later.
		this.refreshView = refreshView;
		if (PullToRefreshBase.Mode.PULL_FROM_START == mPullRefreshWebView
				.getCurrentMode()) {
			// A pull from the start reloads page 1 into an emptied list; a pull from the end
			// fetches the next page.
			pageNumber = 1;
			webView.loadUrl("javascript:clearComment()");
			getComment();
		} else if (PullToRefreshBase.Mode.PULL_FROM_END == mPullRefreshWebView
				.getCurrentMode()) {
			getComment();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// A first press of the back key is always consumed here; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_previous_in,R.anim.back_previous_out);
	}

}
