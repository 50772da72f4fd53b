/*
 * Shows one news article in a WebView and lets the reader comment on it, save it as a favorite and
 * share it. The article is picked from the passed-in News, a database copy or a server response,
 * based on the tab, the favorite flag and network state. Background DoGetThreads report back
 * through handler: what 1 is the article, 2 the comment list and 3 the reply to a posted comment.
 * The page is built from an HTML template with #name# tokens and calls back into Java through a
 * JavaScript object named "article". Three emoticon grids in a ViewPager insert emoticon codes
 * into the comment box, and showComment turns those codes back into images. getIntentExtras must
 * run before init, and init before getArticle and initViewPager, because each uses fields the one
 * before it set.
 */
package com.qualaza.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.CommentContent;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.thread.DoGetThread;
import com.qualaza.reader.utils.Expressions;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.LineGridView;
import com.qualaza.reader.utils.NetworkControl;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.utils.Util;
import com.qualaza.reader.utils.UtilUi;
import com.qualaza.reader.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat", "HandlerLeak" })
public class Content extends Activity implements OnGestureListener,
		OnClickListener {

	// Fallback font size in CSS pixels, used when the stored preference reads as 0.
	private static final int FONTSIZE_DEFAULT = 18;
	// Preference key shared by init, which reads the size, and saveFontSize, which writes it.
	private final String FONTSIZE_PREFERENCE = "fontSize";

	private int fontSize;
	// Label picked in the font dialog; it is applied only when the dialog's positive button is
	// pressed.
	private String fontStr;

	protected static final int MENU_REFRESH = 1;
	protected static final int MENU_FONT = 2;

	// newsid and catid are copied from showNews in getIntentExtras and key the database row that
	// the article response is saved under.
	private int newsid;
	private int catid;
	private News showNews;
	// Index of this article in Favorites.newsList, used to insert or remove it when the favorite
	// state is toggled.
	private int num;
	// Tab the article came from. It selects the database table set, and the value 3 means
	// showNews.getApi() is already a full URL.
	private int tabID;

	// Mirrors whether the article is stored as a favorite; init sets it from the database and
	// collectArticle flips it.
	private boolean isCollect = false;
	private String theme = null;
	private ImageView backBt, collectBt, shareBt;
	private LinearLayout loadingContainer, backgroud_image;
	private WebView webView;

	private String get_comment_url;
	private String pub_comment_url;
	private String articleBaseUrl;
	// Today's date as yyyy-MM-dd, stored with the ad id when an ad impression is recorded.
	private String adShowTime;

	private GestureDetector detector;

	private DBManager dbManager;
	private Toast toast;
	private ProgressDialog dialogNormal;
	// Created as a field initializer with this activity as the context. It is only read in init,
	// after the activity is attached.
	private PreferenceUtil preUtil = new PreferenceUtil(this);
	// The value "yes" means the screen was opened from favorites, so the passed News is rendered
	// instead of being fetched again.
	private String isFavorite = null;
	private NewsAd newsAd = null;

	private ImageView page0, page1, page2;
	// Set by showContent once the article view is visible and cleared only when showArticle gets
	// null. The collect and share buttons check it.
	private boolean isShowing = false;

	private LinearLayout page_select;
	// Set when the server answer is not article JSON and the raw API URL is loaded instead.
	// onPageFinished then finishes the activity.
	private boolean isopen = false;
	private PhoneListener phoneListener;
	private TextView content_loading_textview;
	private ProgressBar content_loading_progressbar;

	// Runs on the main thread; msg.obj carries the response text of the DoGetThread, and msg.what
	// names the request that produced it.
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {

			String returnText = (String) msg.obj;

			switch (msg.what) {
			case 1:
				// A parsed article takes its ids from this screen and its publish time and
				// description from the list entry passed in, overriding what the response held.
				News news = JsonHandler.getNews(returnText);
				if (news != null) {
					news.setCatId(catid);
					news.setNewsId(newsid);
					news.setPubTime(showNews.getPubTime());// 使用列表中的新闻发表时间
					news.setDescription(showNews.getDescription());// 存储描述
					// Looks up an existing row so a reload updates it instead of inserting a
					// duplicate.
					News newsNew = dbManager
							.getNews(newsid, catid, tabID);
					if (newsNew == null) {
						saveNews2SQLite(news);
					} else {
						dbManager.updateNews(news, tabID);
					}

					showArticle(news);
				} else {
					// 输出网址跳转
					if (!"null".equals(returnText) && returnText != null
							&& returnText.length() > 0) {
						isopen = true;
						webView.removeJavascriptInterface("article");
						webView.loadUrl(showNews.getApi());
						webView.requestFocus(View.FOCUS_DOWN);
					} else {
						// 连接失败后，点击重试
						isTry = true; 
						content_loading_progressbar.setVisibility(View.GONE);
						content_loading_textview.setText("获取数据失败，点击重试...");
					}
				}
				break;
			case 2:
				showComment(returnText);
				break;
			// Reply to a posted comment: the server message is shown, the box is cleared and the
			// list is fetched again so the new comment appears.
			case 3:
				closeProgressDialog();
				String str = JsonHandler.getCommentServerStr(returnText);
				showMsg(str);
				editText.setText(""); // 清空输入框
				getComment();
				break;

			default:
				break;
			}
		};
	};

	// Toolbar buttons. Collect and share wait for isShowing, because they use the fields
	// showArticle fills into showNews.
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (backBt == v) {
				onBackPressed();
			} else if (collectBt == v) {
				if (isShowing) {
					collectArticle();
				} else {
					showMsg("正在读取文章,请稍后收藏...");
				}
			} else if (shareBt == v) {
				if (isShowing) {
					if (showNews != null)
						showShare();
				} else {
					showMsg("正在读取文章,请稍后分享...");
				}
			}
		}
	};

	// Order matters: extras fill showNews, init finds the views that getArticle and initViewPager
	// use, and only then is the article requested.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);

		dbManager = new DBManager(this);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		adShowTime = format.format(new java.util.Date());

		getIntentExtras();

		init();

		getArticle();

		// The activity itself is the gesture listener; every callback below returns false.
		detector = new GestureDetector(this);
		
		initViewPager();

	}

	// Fixed sender name sent with every comment this screen posts.
	private final static String USERNAME = "21世纪Android版读者";

	// Message 1 toggles the emoticon pager, while the page indicator row is always made visible.
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 切换表情面板
				if(viewPager.getVisibility()==View.GONE)
					viewPager.setVisibility(View.VISIBLE);
				else
					viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	// Builds the three emoticon pages. Only the first grid gets its adapter here; the second and
	// third are filled in GuidePageChangeListener when their page is first selected.
	private void initViewPager(){
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<LineGridView>();

		gView1 = (LineGridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < expressionImgesBg.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImgesBg[i]);
			// The "name" entry drops the first and last characters of the code; only "image" is
			// bound to the layout.
			listItem.put("name",
					expressionImageNames[i].substring(1,
							expressionImageNames[i].length() - 1));
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// substring(0, length) keeps the whole code, so the full emoticon code is appended
				// to the comment box; showComment later swaps such codes for images.
				SpannableString ss = new SpannableString(expressionImageNames[arg2].substring(0, expressionImageNames[arg2].length()));
				editText.append(ss);
				System.out.println("edit的内容 = " + ss);
			}
		});

		gView1.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A long press shows a preview of the large image, and the touch listener below
				// closes it when the finger lifts. Returning false keeps normal handling going.
				UtilUi.showPopUp(Content.this, arg1, expressionImages[arg2]);
				return false;
			}
		});

		gView1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) { // 松手时关闭菜单
					UtilUi.closePopUp();
				}
				return false;
			}
		});
		grids.add(gView1);

		gView2 = (LineGridView) inflater.inflate(R.layout.grid2, null);
		grids.add(gView2);

		gView3 = (LineGridView) inflater.inflate(R.layout.grid3, null);
		grids.add(gView3);

		// Pages are the fixed views in grids, so instantiateItem adds the same instance each time
		// and isViewFromObject compares by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}

		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	// 编码特殊符号
	public String encode(String URL) {
		StringBuilder buf = new StringBuilder(URL.length() + 16);
		for (int i = 0; i < URL.length(); i++) {
			char ch = URL.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= '0' && ch <= '9') || ".-*_".indexOf(ch) > -1) {
				buf.append(ch);
			} else {
				byte[] bytes = new String(new char[] { ch }).getBytes();
				for (int j = 0; j < bytes.length; j++) {
					buf.append('%');
					// Masking with 0xF0 before the shift keeps the high nibble in 0..15 even for
					// negative bytes; for example 0xE4 becomes 0xE0, then 14, which gives 'E'.
					buf.append(digits.charAt((bytes[j] & 0xF0) >> 4));
					buf.append(digits.charAt(bytes[j] & 0xF));
				}
			}
		}
		return buf.toString();
	}

	// Indexed by nibble value in encode.
	final String digits = "0123456789ABCDEF";

	// Reads the article and its URLs from the intent. When the intent carries an ad with an id, an
	// impression for today is recorded right away.
	private void getIntentExtras() {
		Bundle articleShowData = getIntent().getExtras();
		if (articleShowData != null) {
			showNews = (News) articleShowData.getSerializable("NEWS");
			tabID = articleShowData.getInt("tabID");
			newsid = showNews.getNewsId();
			catid = showNews.getCatId();
			articleBaseUrl = articleShowData.getString("articleBaseUrl");
			get_comment_url = articleShowData.getString("get_comment_url");
			pub_comment_url = articleShowData.getString("pub_comment_url");
			
			isFavorite = articleShowData.getString("favorite");

			newsAd = (NewsAd) articleShowData.getSerializable("newsAd");
			num = articleShowData.getInt("position");

			if (newsAd != null && newsAd.getId() != null) {
				dbManager.saveAdShow(newsAd.getId(), adShowTime);
			}
		}
	}

	private void getComment() {
		StringBuilder sb = new StringBuilder();
		// url_long is the article's web link, URL-encoded (a null link becomes "null" through
		// String.valueOf). Only page 1 is asked for, and the answer returns as message 2.
		sb.append(get_comment_url).append("?url_long=").append(URLEncoder.encode(String.valueOf(showNews.getWeblink())))
				.append("&newspaperid=").append(showNews.getNewsId())
				.append("&catid=").append(catid)
				.append("&page=1");
		String url = sb.toString();
		Log.i("test", "url:"+url);
		DoGetThread doGetThread = new DoGetThread(Content.this, handler, url,
				"", 2);
		doGetThread.start();
	}

	// Renders the comment list into the page by calling its getComment() function. An empty or
	// null answer, or a list that parses to nothing, shows a single placeholder item instead.
	private void showComment(String content) {
		if (content == null || content.length() <= 0) {
			webView.loadUrl("javascript:getComment(\"" + "<li><p>" + "暂无评论"
					+ "</p></li>" + "\")");
			return;
		} else {
			// Every double quote in the raw answer is changed to a single quote before it is
			// parsed.
			List<CommentContent> list = JsonHandler.getCommentList(content
					.replaceAll("\"", "\'"));
			if (list == null || list.size() <= 0) {
				webView.loadUrl("javascript:getComment(\"" + "<li><p>" + "暂无评论"
						+ "</p></li>" + "\")");
				return;
			} else {
				String showComment = "";
				for (CommentContent comment : list) {
					// Comments without an avatar use the bundled face.jpg. addtime is in seconds
					// and is multiplied by 1000 for Date, so "60" gives 60000 ms.
					if (comment.getAvatar() != null
							&& comment.getAvatar().length() > 0) {
						// The markup uses only single quotes, so it can sit inside the
						// double-quoted string argument of the javascript: call; user text goes
						// through escapeCommentText.
						showComment = showComment
								+ "<div class='dv'>"
								+ "<div class='da'>"
								+ "<img class='im' src='"
								+ escapeCommentText(comment.getAvatar())
								+ "' width='35' height='35' />"
								+ "<div class='dd'>"
								+ "<div class='sp1'>"
								+ escapeCommentText(comment.getUsername())
								+ "</div>"
								+ "<div class='sp2'>"
								+ new SimpleDateFormat("yyyy-MM-dd HH:mm")
										.format(new java.util.Date(Long
												.valueOf(comment.getAddtime())
												* 1000))
								+ "</div></div>" + "<p class='p1'>"
								+ escapeCommentText(comment.getContent()) + "</p></div></div>"
								+ "<div class='line'></div>";
					} else {
						showComment = showComment
								+ "<div class='dv'>"
								+ "<div class='da'>"
								+ "<img class='im' src='"
								+ "file:///android_res/drawable/face.jpg"
								+ "' width='35' height='35' />" // 头像默认图片
								+ "<div class='dd'>"
								+ "<div class='sp1'>"
								+ escapeCommentText(comment.getUsername())
								+ "</div>"
								+ "<div class='sp2'>"
								+ new SimpleDateFormat("yyyy-MM-dd HH:mm")
										.format(new java.util.Date(Long
												.valueOf(comment.getAddtime())
												* 1000))
								+ "</div></div>" + "<p class='p1'>"
								+ escapeCommentText(comment.getContent()) + "</p></div></div>"
								+ "<div class='line'></div>";
					}
				}

				// 匹配是否有表情
				for (int i = 0; i < expressionImageCalls.length; i++) {
					// Each emoticon code found anywhere in the built HTML is replaced by an img
					// tag that points at its drawable, for all three emoticon sets.
					if (showComment.contains(expressionImageNames[i])) {
						showComment = showComment
								.replace(
										expressionImageNames[i],
										"<img src = 'file:///android_res/drawable/"
												+ expressionImageCalls[i]
												+ "' style='width:60px;height:60px;'/>");
					}
				}
				for (int i = 0; i < expressionImageCalls1.length; i++) {
					if (showComment.contains(expressionImageNames1[i])) {
						showComment = showComment
								.replace(
										expressionImageNames1[i],
										"<img src = 'file:///android_res/drawable/"
												+ expressionImageCalls1[i]
												+ "' style='width:60px;height:60px;'/>");
					}
				}
				for (int i = 0; i < expressionImageCalls2.length; i++) {
					if (showComment.contains(expressionImageNames2[i])) {
						showComment = showComment
								.replace(
										expressionImageNames2[i],
										"<img src = 'file:///android_res/drawable/"
												+ expressionImageCalls2[i]
												+ "' style='width:60px;height:60px;'/>");
					}
				}
				
				webView.loadUrl("javascript:getComment(\"" + showComment + "\")");
				
				// At 20 or more comments the page's isShowing() reveals the "view all comments"
				// link, which calls commentMore on the bridge.
				if(list.size()>=20)
					webView.loadUrl("javascript:isShowing()");
				
				return;
			}
		}
	}

	// 将评论文本编码为 HTML 文本，并可放入 javascript: 字符串中
	private static String escapeCommentText(String text) {
		// Turns HTML and string-breaking characters into entities so the text can sit in markup
		// that is passed in a double-quoted javascript: string. For example, a"b followed by a
		// newline becomes a&quot;b&#10;. A null value becomes "null" through String.valueOf.
		String s = String.valueOf(text);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '\\': sb.append("&#92;"); break;
			// Percent signs become entities too, so no %xx sequence from user text reaches the
			// javascript: URL.
			case '%': sb.append("&#37;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\u2028': sb.append("&#8232;"); break;
			case '\u2029': sb.append("&#8233;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Stops the call-state listener that init registered and pauses any audio in the page. The
	// database is closed only when the loading view is not shown.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (!loadingContainer.isShown()) {
			dbManager.closeDB();
		}

		webView.loadUrl("javascript:stopPlay()");
	}

	private EditText editText;
	private Button submitBtn, expressionBtn;

	// Emoticon codes split into three groups of eight, one per pager page; init fills them from
	// the smilies_names array.
	private String[] expressionImageNames = new String[8];
	private String[] expressionImageNames1 = new String[8];
	private String[] expressionImageNames2 = new String[8];

	// expressionImages* feed the long-press preview, expressionImgesBg* the grid cells and
	// expressionImageCalls* the drawable names used in comment HTML, index-aligned with the code
	// arrays.
	private int[] expressionImages, expressionImages1, expressionImages2;
	private String[] expressionImageCalls, expressionImageCalls1,
			expressionImageCalls2;
	private int[] expressionImgesBg, expressionImgesBg1, expressionImgesBg2;
	private String[] expressionImageBg, expressionImageBg1, expressionImageBg2;

	private ViewPager viewPager;
	private ArrayList<LineGridView> grids;
	private LineGridView gView1, gView2, gView3;

	// js调用
	private void pubComment(String content) {
		content = content.trim();
		if (!"".equals(content)) {
			if (NetworkControl.getNetworkState(this)) {
				showProgressDialog("正在提交数据...");
				// The comment text is URL-encoded before it goes into the query; the reply comes
				// back as message 3, which closes the progress dialog.
				String contents = URLEncoder.encode(content);
				try {
					StringBuilder sb = new StringBuilder();
					sb.append(pub_comment_url).append("?&newspaperid=")
							.append(showNews.getNewsId()).append("&catid=")
							.append(catid).append("&content=")
							.append(contents).append("&username=")
							.append(URLEncoder.encode(USERNAME, "utf-8"));
					
					DoGetThread doGetThread = new DoGetThread(Content.this,
							handler, sb.toString(), null, 3);
					doGetThread.start();

					// Hides the emoticon panel and the soft keyboard once the request is under
					// way.
					if (viewPager.getVisibility() == View.VISIBLE) {
						viewPager.setVisibility(View.GONE);
						page_select.setVisibility(View.GONE);
					}
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(submitBtn.getWindowToken(), 0);  
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				showMsg("没有可用的网络链接");
			}

		} else {
			showMsg("评论内容不能为空");
		}
	}

	// Renders an article: any empty fields of showNews are filled from news, so sharing,
	// collecting and comments work on complete data. Then the template tokens are filled, the HTML
	// is loaded, comments are requested and the article is marked as read.
	private void showArticle(News news) {

		showContent();

		if (news != null) {
			if (showNews.getAudioUrl() == null
					|| showNews.getAudioUrl().length() == 0) {
				showNews.setAudioUrl(news.getAudioUrl());
			}
			if (showNews.getThumbUrl() == null
					|| showNews.getThumbUrl().length() == 0) {
				showNews.setThumbUrl(news.getThumbUrl());
			}
			if (showNews.getVideoUrl() == null
					|| showNews.getVideoUrl().length() == 0) {
				showNews.setVideoUrl(news.getVideoUrl());
			}
			if (showNews.getAuthor() == null
					|| showNews.getAuthor().length() == 0) {
				showNews.setAuthor(news.getAuthor());
			}
			// Content falls back to the description when the fetched article has no content.
			if (showNews.getContent() == null
					|| showNews.getContent().length() == 0) {
				if (news.getContent() == null) {
					showNews.setContent(news.getDescription());
				} else
					showNews.setContent(news.getContent());
			}
			if (showNews.getCopyfrom() == null
					|| showNews.getCopyfrom().length() == 0) {
				showNews.setCopyfrom(news.getCopyfrom());
			}
			if (showNews.getWeblink() == null
					|| showNews.getWeblink().length() == 0) {
				showNews.setWeblink(news.getWeblink());
			}

			String html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
					+ "<head>"
					+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
					+ "<meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0, maximum-scale=1.0'/>"
					+ "<title>#title#</title>"
					+ "<style type=\"text/css\">"
					+ "body{font-size:16px; margin:0px; padding:0; color:#333333}"
					+ "p,form,img,ul,li{border:0;margin:0;padding:0; line-height:22px; list-style-type:none}"
					+ "a { text-decoration:none;color:#0158A7}"
					+ ".news_title {font-size:22px; line-height:28px; padding:10px 0 0 0; margin:0 15px}"
					+ ".news_tit_oth { font-size:12px; line-height:24px; margin:0 15px 15px 15px; padding:0 0 10px 0; color:#999999; border-bottom:solid 1px #CCCCCC; }"
					+ ".news_con {  font-size:#fontSize#px; padding:0 15px; margin:0 0 20px 0;}"
					+ ".news_con p {text-indent:2em; margin:0 0 0.5em 0; line-height:1.5em;}"
					+ ".rep { height:25px; margin:0 0 10px 0;}"
					+ ".rep h5 { height:28px; line-height:28px;color:#c80000; font-size:16px; margin:0 15px; border-bottom:solid 1px #CCCCCC }"
					+ ".rep_cont { margin:0 15px}"
					+ ".lecvmessage { margin:0 15px;}"
					+ ".dv { line-height:24px; font-size:12px; margin:0 0 5px 0; padding:0 0 5px 0; }"
					+ ".im { float:left;margin:6px 0 0 0;}"
					+ ".dd {margin:0 0 0 30px}"
					+ ".sp1 { padding:0 0 0 10px;color:#B90601;font-size:12px}"
					+ ".sp2 { color:#999999; padding:0 0 0 10px;font-size:12px}"
					+ ".p1 { padding:0 0 0 40px;font-size:14px; color:#000;margin:5px 0 0 0}"
					+ ".line {border-bottom:dotted 1px #CCCCCC;margin:0 0 10px 0}"
					+ ".feedback { margin:0 15px 15px 15px;}"
					+ ".feedback textarea { width:99%; height:4em; margin:0 0 10px 0;}"
					+ ".feedback input { width:50%; height:2.5em; line-height:2.5em;}"
					+ ".adshow { margin:10px 15px 0 15px}"
					+ ".article_video img { width:100%; margin:0 0 10px 0}"
					+ ".audioplay audio { width:100%; margin:0 0 10px 0}"
					+ ".article_image img { width:100%; border:1px #CCCCCC; margin:0 0 10px 0}"
					+ ".comment_more {width:100%; height:100%;display:none;float:left;padding:0 0 10px 0}"
					+ ".comment_more span { font-size:18px; font-weight:bold}"
					+ "</style>"
					+ "<script type='text/javascript'>"
					+ "function setContentFontSize(fontSize) {"
					+ "document.getElementById('contentContainer').style.fontSize = fontSize+'px';"
					+ "}"
					+ "function showComment(commentStr) {"
					+ "document.getElementById('commentContainer').innerHTML = commentStr;"
					+ "}"
					+ "function getComment(commentStr) {"
					+ "document.getElementById('addCommentUl').innerHTML = commentStr;"
					+ "}"
					+ "function clearComment() {"
					+ "document.getElementById('content').value='';"
					+ "}"
					+ "function addComment(commentStr) {"
					+ "document.getElementById('content').value = document.getElementById('content').value + commentStr;"
					+ "}" + "function stopPlay(){" + "var Play = document.getElementById('audio');" + "if(null!=Play){" + "Play.pause();" + "}" + "}"
					+ "function isShowing(){" + "document.getElementById('commentMoreShow').style.display = 'block';" + "}"
					+ "</script>"
					+ "</head>"
					+ "<body>"
					+ "#AD#<h1 class=\"news_title\">#title#</h1>"
					+ "<div class=\"news_tit_oth\">#copyfrom# #author# #inputtime#</div>"
					+ "<div class=\"news_con\" id='contentContainer'>#articleImage##articleVideo##PLAY##content#</div>"
					+ "<div id='commentContainer'>"
					+ "<div class='rep'><h5>读者评论</h5></div><ul class='lecvmessage' id='addCommentUl'></ul></div>"
					+ "<div id ='commentMoreShow' class=\"comment_more\" ><p align='center'><span onClick=\"window.article.commentMore();\">查看全部评论</span></p></div>"
					+ "<div class=\"feedback\"></div>" + "</body>" + "</html>";

			// replaceAll treats its replacement as a pattern, so text that may hold $ or \ goes
			// through quoteReplacement; a title such as "Up $5" would otherwise be read as a group
			// reference. #title# appears twice and both are replaced.
			html = html.replaceAll("#title#", Matcher.quoteReplacement(news.getTitle()));
			// Puts the stored size into the .news_con CSS rule; setFontSize later changes it live
			// through setContentFontSize.
			html = html.replaceAll("#fontSize#", fontSize + "");

			if (news.getAuthor() != null && !"".equals(news.getAuthor())) {
				html = html.replaceAll("#author#", Matcher.quoteReplacement(news.getAuthor()));
			} else {
				html = html.replaceAll("#author#", "");
			}
			if (news.getCopyfrom() != null && !"".equals(news.getCopyfrom())) {
				html = html.replaceAll("#copyfrom#", Matcher.quoteReplacement(news.getCopyfrom()));
			} else {
				html = html.replaceAll("#copyfrom#", "");
			}
			if (news.getPubTime() != null && !"".equals(news.getPubTime())) {
				html = html.replaceAll("#inputtime#", news.getPubTime());
			} else {
				html = html.replaceAll("#inputtime#", "");
			}
			if (news.getThumbUrl() != null && !"".equals(news.getThumbUrl())) {
				String imageHtml = "<div class='article_image'>" + "<img src='"
						+ news.getThumbUrl() + "' />" + "</div>";
				html = html.replaceAll("#articleImage#", imageHtml);
			} else {
				html = html.replaceAll("#articleImage#", "");
			}

			if (news.getVideoUrl() != null && !"".equals(news.getVideoUrl())) {
				String videoHtml = "<div class='article_video'>";
				videoHtml = videoHtml + "<a"
						+ " onClick=\"window.article.playVideo(\'"
						+ news.getVideoUrl() + "\')" + ";\">";
				videoHtml = videoHtml + "<img src=\"file:///android_asset/play_box.png\" width=\"100%\" />"
						+ "</a></div>";
				html = html.replaceAll("#articleVideo#", videoHtml);
			} else {
				html = html.replaceAll("#articleVideo#", "");
			}

			if (news.getAudioUrl() != null && !"".equals(news.getAudioUrl())) {
				String videoUrl = news.getAudioUrl();
				String videoHtml = "";
				videoHtml = "<div class='audioplay' >" + "<audio src='"
						+ videoUrl + "' " + "id='audio' controls='controls' "
						+ "preload='preload' >您的浏览器不支持 audio标签。</audio></div>";

				html = html.replaceAll("#PLAY#", videoHtml);
			} else {
				html = html.replaceAll("#PLAY#", "");
			}
			String content = "";
			if (news.getContent() == null) {
				content = showNews.getDescription();
			} else {
				content = news.getContent();
			}
			if (content != null && !"".equals(content)) {
				// Images wrapped as <p ><img ...jpg"></p> are unwrapped and given full-width
				// styling, so the paragraph indent rule does not shift them.
				if (content.contains("img")) {
					content = content.replace("<p ><img", "<img style='width:100%; border:1px #CCCCCC; margin:0 0 10px 0;'")
							.replace("jpg\"></p>", "jpg\"/>");
				}
				// If substitution fails, the page is still shown, only without body text.
				try {
					html = html.replaceAll("#content#", Matcher.quoteReplacement(content));
				} catch (Exception e) {
					e.printStackTrace();
					html = html.replaceAll("#content#", "");
				}
			} else {
				html = html.replaceAll("#content#", "");
			}

			if (newsAd != null) {
				String imageUrl = newsAd.getImageUrl();
				String linkUrl = newsAd.getLinkUrl();
				// The ad image is wrapped in a link only when something follows the last '='. For
				// example, "a?id=" has length 5 and its last '=' at 4, and 5 > 5 is false, so the
				// image is shown alone; "a?id=7" gets a link. A link without any '=' counts if it
				// is non-empty.
				if (linkUrl != null
						&& linkUrl.length() > linkUrl.lastIndexOf("=") + 1) {
					StringBuilder adHtml = new StringBuilder(
							"<div class='adshow'>");
					adHtml.append("<a href='").append(linkUrl).append("'")
							.append(" target='_blank'>");
					adHtml.append("<img src='").append(imageUrl).append("'")
							.append(" width='100%' border='0' /></a></div>");
					html = html.replaceAll("#AD#", adHtml.toString());
				} else {
					StringBuilder adHtml = new StringBuilder(
							"<div class='adshow'>");
					adHtml.append("<img src='").append(imageUrl).append("'")
							.append(" width='100%' border='0' /></div>");
					html = html.replaceAll("#AD#", adHtml.toString());
				}
			} else {
				html = html.replaceAll("#AD#", "");
			}

			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			webView.requestFocus(View.FOCUS_DOWN);

			getComment();

			// 在数据库中设置文章被阅读情况
			dbManager.saveIsReaded(news, tabID);

		} else {
			// Resets the flag that showContent set at the top, so collect and share stay blocked.
			isShowing = false;
			showMsg("网络不给力...");
		}
	}

	private void saveNews2SQLite(News news) {
		dbManager.saveNews(news, tabID);
	}

	// 从收藏文章、文章数据库缓存或服务器取出新闻
	private void getArticle() {
		showLoading();

		if (!"".equals(showNews.getApi())) {
			News news = dbManager.getNews(showNews.getNewsId(),
					showNews.getCatId(), tabID);
			if (news != null) {
				if (NetworkControl.getNetworkState(this)) {
					if ("yes".equals(isFavorite)) {
						showArticle(showNews);
					} else {
						getArticleFromServer();
					}
				} else {
					showArticle(news);
				}
			} else {
				if ("yes".equals(isFavorite)) {
					showArticle(showNews);
				} else {
					getArticleFromServer();
				}
			}
		} else {
			showArticle(showNews);
		}
	}

	// For tabs other than 3 the URL is base + "/" + api, for example base B and api x give B/x; a
	// null base becomes "null". The answer comes back as message 1.
	private void getArticleFromServer() {

		showLoading();

		String url = null;
		if (tabID != 3) {
			StringBuilder path = new StringBuilder(String.valueOf(articleBaseUrl));
			path.append("/").append(showNews.getApi());
			url = path.toString();
		} else {
			url = showNews.getApi();
		}

		DoGetThread doGetThread = new DoGetThread(Content.this, handler, url,
				null, 1);
		doGetThread.start();
	}

	// Wires up the views, theme and font size, and registers the phone listener that onDestroy
	// removes. It also marks the collect button when a favorite row exists and splits the emoticon
	// codes into their three pages.
	private void init() {
		// 监听来电状态
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneListener();
		mTelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		backgroud_image = (LinearLayout) findViewById(R.id.backgroud_image);

		theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		content_loading_textview = (TextView) findViewById(R.id.content_loading_textview);
		content_loading_progressbar = (ProgressBar) findViewById(R.id.content_loading_progressbar);
		editText = (EditText) findViewById(R.id.editText);
		// Touching the input box hides the emoticon panel; returning false still lets the box take
		// focus and open the keyboard.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(viewPager.getVisibility()==View.VISIBLE){
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
				}
				return false;
			}
		});
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		expressionBtn = (Button) findViewById(R.id.expressionBtn);
		expressionBtn.setOnClickListener(this);

		// 未设置主题时默认日间主题
		if ("".equals(theme)) {
			theme = "dayTheme";
		}

		if ("nightTheme".equals(theme)) {
			backgroud_image.setVisibility(View.VISIBLE);
		}else if("dayTheme".equals(theme)){
			backgroud_image.setVisibility(View.INVISIBLE);
		}

		fontSize = preUtil.getPreferenceInt(FONTSIZE_PREFERENCE);
		// A stored 0 is treated as unset and falls back to 18.
		if (fontSize == 0) {
			fontSize = FONTSIZE_DEFAULT;
		}

		backBt = (ImageView) findViewById(R.id.backBt);
		collectBt = (ImageView) findViewById(R.id.collectBt);
		shareBt = (ImageView) findViewById(R.id.shareBt);
		backBt.setOnClickListener(onClickListener);
		collectBt.setOnClickListener(onClickListener);
		shareBt.setOnClickListener(onClickListener);

		loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);

		setupWebview();

		if (dbManager.getFavoritesCount(showNews.getNewsId(),
				showNews.getCatId()) > 0) {
			isCollect = true;
			collectBt.setImageDrawable(getResources().getDrawable(
					R.drawable.articles_bottom_fav_collect));
		}
		
		
		
		String[] smiles_name = getResources()
				.getStringArray(R.array.smilies_names);

		expressionImages = Expressions.expressionImgs;
		expressionImgesBg = Expressions.expressionImgsBg;

		// Codes 0–7 go to page one, 8–15 to page two and the rest to page three, with j and k as
		// the write positions; for example, index 10 lands in expressionImageNames1[2].
		int j = 0, k = 0;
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
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);

	}

	private void showLoading() {
		loadingContainer.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}

	private void showContent() {
		isShowing = true;
		loadingContainer.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	// Maps the dialog label to a pixel size (24, 21, 18 and otherwise 15), applies it to the open
	// page through JavaScript and stores it for the next article.
	private void setFontSize(String font) {
		if ("超大".equals(font)) {
			fontSize = 24;
		} else if ("较大".equals(font)) {
			fontSize = 21;
		} else if ("中等".equals(font)) {
			fontSize = 18;
		} else {
			fontSize = 15;
		}

		webView.loadUrl("javascript:setContentFontSize(" + fontSize + ")");
		saveFontSize(fontSize);
	}

	private void saveFontSize(int fontSize) {
		PreferenceUtil preference = new PreferenceUtil(this);
		preference.savePreferenceInt(FONTSIZE_PREFERENCE, fontSize);
	}

	private AlertDialog fontDialog = null;

	private void showSetFontDialog() {
		// The current size preselects its label; a size not in the list preselects the third
		// entry. fontStr starts at that label, so pressing OK without a change reapplies it.
		int checked = 2;
		switch (fontSize) {
		case 24:
			checked = 0;
			break;
		case 21:
			checked = 1;
			break;
		case 18:
			checked = 2;
			break;
		case 15:
			checked = 3;
			break;
		}

		AlertDialog.Builder builder;

		final CharSequence[] items = { "超大", "较大", "中等", "较小" };
		fontStr = items[checked].toString();

		builder = new AlertDialog.Builder(Content.this);
		builder.setTitle("字体大小");
		builder.setSingleChoiceItems(items, checked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						fontStr = items[which].toString();
					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setFontSize(fontStr);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		fontDialog = builder.create();
		fontDialog.show();
	}

	// Toggles the favorite. Adding stores showNews with any ad details and inserts it at num in
	// Favorites.newsList; removing deletes the row and the entry at num. Both rely on num being
	// this article's position in that list.
	private void collectArticle() {
		int newsId = showNews.getNewsId();
		int catId = showNews.getCatId();
		showNews.getTitle().replaceAll("\"", "&quot;");

		if (!isCollect) {
			if (newsAd != null) {
				showNews.setNewsAdId(newsAd.getId());
				showNews.setLinkUrl(newsAd.getLinkUrl());
				showNews.setImageUrl(newsAd.getImageUrl());
			}
			dbManager.add2Favorites(showNews, tabID);
			isCollect = true;
			collectBt.setImageDrawable(getResources().getDrawable(
					R.drawable.articles_bottom_fav_collect));
			if (Favorites.newsList != null) {
				Favorites.newsList.add(num, showNews);
			}
			showMsg("收藏成功");

			// An analytics event is sent only when adding, not when removing.
			Util.saveBaiDuTotal(this, "collectArticle",
					showNews.getPubTime(), showNews.getCatName(),
					showNews.getTitle());
		} else {
			dbManager.deleteFromFavorites(newsId, catId);
			isCollect = false;
			collectBt.setImageDrawable(getResources().getDrawable(
					R.drawable.collect_selector));
			if (Favorites.newsList != null) {
				Favorites.newsList.remove(num);
			}

			showMsg("已取消收藏");
		}
	}

	private WebView setupWebview() {

		webView = (WebView) findViewById(R.id.webview);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setClickable(true);
		webView.setWebViewClient(new myWebViewClient());

		webView.setWebChromeClient(new cbhWebChromeClient());
		// 支持javaScript
		webView.getSettings().setJavaScriptEnabled(true);
		// Methods the page can call as window.article.*: commentMore from the "view all" link,
		// playVideo from the video image. saveComment forwards to pubComment; the first two
		// methods do nothing.
		webView.addJavascriptInterface(new Object() {

			public void changeExpression() {
			}
			public void clickTextarea() {
			}
			public void commentMore() {
				Intent intent = new Intent(Content.this, CommentMore.class);
				intent.putExtra("comment_url", get_comment_url);
				intent.putExtra("news", showNews);
				startActivity(intent);

			}

			// 发布评论
			public void saveComment(String content) {
				pubComment(content);
			}

			// 播放视频
			public void playVideo(final String url) {
				// Posts the video start to handler, so the intent is started from the main thread.
				handler.post(new Runnable() {
					public void run() {
						startPlayVideo(url);
					}

				});
			}
		}, "article");

		// Any touch on the article closes the emoticon panel; returning false lets the WebView
		// scroll and click as normal.
		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (viewPager.getVisibility() == View.VISIBLE) {
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);					
				}
				
				return false;
			}
		});

		return webView;
	}

	// Picks the MIME subtype from the extension and falls back to mp4; for example, "clip.MOV"
	// lowercases to end in ".mov" and is sent as video/mov to whichever app handles ACTION_VIEW.
	private void startPlayVideo(String videoUrl) {
		String name = "mp4";
		if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
			name = "3gp";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
			name = "mov";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
			name = "wmv";
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(videoUrl);
		it.setDataAndType(uri, "video/" + name);
		startActivity(it);
	}

	private void showMsg(String str) {
		// The last toast is kept so onBackPressed can cancel it.
		toast = Toast.makeText(Content.this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void closeProgressDialog() {
		if (dialogNormal != null && dialogNormal.isShowing()) {
			dialogNormal.dismiss();
		}
	}

	private void showProgressDialog(String str) {

		// Closes any earlier dialog first so they never stack. The new one is indeterminate and
		// can be cancelled.
		closeProgressDialog();

		dialogNormal = ProgressDialog.show(Content.this, "", str, true, true);
	}

	// Builds share text within a budget of 280 units as counted by WebUtils.getStringCount. For
	// example, a title of 20, a link of 30 and an extra tag of 15 give 280-24-32-15 = 209; a
	// description of 150 plus 3 fits, so it is used in full with "...". Otherwise it is cut by
	// WebUtils.substring, and if that throws, the description is left out.
	private void showShare() {
		String shareText = null;
		String webUrl = showNews.getWeblink();
		String extra = "(分享自21世纪Android版)";

		int titleLength = WebUtils.getStringCount(showNews.getTitle()) + 4;
		int webUrlLength = WebUtils.getStringCount(webUrl) + 2;
		int extraLength = WebUtils.getStringCount(extra);
		int descLength = WebUtils.getStringCount(showNews.getDescription());

		int allowLength = 280 - titleLength - webUrlLength - extraLength;

		if (descLength + 3 <= allowLength) {
			shareText = "【" + showNews.getTitle() + "】" + showNews.getDescription() + "... " + webUrl + " "
					+ extra;
		} else {
			try {
				String desc = WebUtils.substring(showNews.getDescription(), allowLength, "...");
				shareText = "【" + showNews.getTitle() + "】" + desc + " " + webUrl + " " + extra;
			} catch (Exception e) {
				e.printStackTrace();
				shareText = "【" + showNews.getTitle() + "】 " + webUrl + " " + extra;
			}
		}
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(showNews.getTitle());
		// text是分享文本
		oks.setText(shareText);
		// imageUrl是网络图片的链接
		if (showNews.getIsSearch() == 1) {
			// 根据栏目分享不同logo图标
			oks.setImageUrl(getShareLogByCatName(showNews.getCatName()));
		} else {
			// 根据来源分享不同logo图标
			oks.setImageUrl(getShareLogBySource(showNews.getSource()));
		}

		oks.setUrl(webUrl);
		// 是否直接分享（true则直接分享）
		oks.setSilent(false);

		// Per-platform override: email gets the link, tag and description; the other named
		// platform gets the description followed by "...".
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				// 邮箱分享内容为链接加摘要
				if (platform.getName().equals("Email")) {
					paramsToShare.text = webUrl
							+ " （分享自21世纪Android版） <br>"
							+ showNews.getDescription();
				}
				//判断微信，使其摘要内容显示新闻摘要
				if (platform.getName().equals("Wechat")) {
					paramsToShare.text = showNews.getDescription()+"...";
				}
			}
		});

		// 显示分享菜单
		oks.show(this);
	}

	// 根据栏目分享不同的LOGO
	private String getShareLogByCatName(String catName) {
	    System.out.println("catName=="+catName);
		String shareLogStr = null;
		if (catName.equals("理财")) {
			shareLogStr = "http://cdn.example/download/reader/lczb-200.jpg";
		} else if (catName.equals("商评")) {
			shareLogStr = "http://cdn.example/download/reader/21sjsypl-200.jpg";
		} else if (catName.equals("快公司")) {
			shareLogStr = "http://cdn.example/download/reader/kgs-200.jpg";
		} else if (catName.equals("头条")) {
			shareLogStr = "http://cdn.example/download/reader/qxb-200.jpg";
		} else {
			shareLogStr = "http://cdn.example/download/reader/21sjjjbd-200.jpg";
		}
		return shareLogStr;
	}

	// 根据来源分享不同的LOGO
	private String getShareLogBySource(String source) {
	    System.out.println("source=="+source);
		String shareLogStr = null;
		if (source.equals("抢鲜报")) {
			shareLogStr = "http://cdn.example/download/reader/qxb-200.jpg";
		} else {
			shareLogStr = "http://cdn.example/download/reader/21sjjjbd-200.jpg";
		}
		return shareLogStr;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 0, "刷新").setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, MENU_FONT, 0, "字体大小").setIcon(R.drawable.ic_menu_fontsize);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Favorites re-render the passed News without a network call; other articles are
			// fetched again.
			if ("yes".equals(isFavorite)) {
				showLoading();
				showArticle(showNews);
			} else {
				getArticleFromServer();
			}
			break;
		case MENU_FONT:
			showSetFontDialog();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计--进入
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); // 百度统计--离开
	}

	// Set only after a failed article load; onTouchEvent clears it when it starts the retry.
	private boolean isTry = false; // 错误重试机制

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity after a failure restarts the load with the spinner
		// and loading text restored.
		if (isTry) {
			isTry = false;
			content_loading_progressbar.setVisibility(View.VISIBLE);
			content_loading_textview.setText("数据加载中，请稍候...");
			getArticle();
		}

		return detector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views get the event first; the value returned comes from the gesture detector, whose
		// callbacks here all return false.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onBackPressed() {
		// The pending toast is cancelled so it does not linger over the previous screen.
		super.onBackPressed();
		if (toast != null) {
			toast.cancel();
		}
		overridePendingTransition(R.anim.back_previous_in,
				R.anim.back_previous_out);
	}

	@Override
	public void onClick(View arg0) {
		// The emoticon button toggles the panel and its indicator together and always hides the
		// keyboard.
		if(arg0 == expressionBtn){
			if(viewPager.getVisibility()==View.GONE){
				viewPager.setVisibility(View.VISIBLE);
				page_select.setVisibility(View.VISIBLE);
			}else{
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
			}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
		}else if(arg0 == submitBtn){
			if(editText.getText()!=null){
				String content = editText.getText().toString().trim();
				pubComment(content);
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// With the emoticon panel open, the first back press only closes it and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(viewPager.getVisibility()==View.VISIBLE){
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Moves the page-indicator dots and, on pages 1 and 2, builds the grid adapter and listeners.
	// This runs again every time the page is selected.
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			System.out.println("页面滚动" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("换页了" + arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.point_blue));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.point_gray));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.point_blue));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.point_gray));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.point_gray));

				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < expressionImgesBg1.length; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImgesBg1[i]);
					// Like the first page, "name" drops the first and last characters, while taps
					// append the full code.
					listItem.put("name", expressionImageNames1[i].substring(1,
							expressionImageNames1[i].length() - 1));
					listItems.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(Content.this,
						listItems, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView2.setAdapter(simpleAdapter);
				gView2.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						SpannableString ss = new SpannableString(
								expressionImageNames1[arg2].substring(0,
										expressionImageNames1[arg2].length()));
						editText.append(ss);
						System.out.println("edit的内容 = " + ss);
					}
				});
				gView2
						.setOnItemLongClickListener(new OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
								UtilUi.showPopUp(Content.this, arg1,
										expressionImages1[arg2]);
								return false;
							}
						});
				gView2.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == MotionEvent.ACTION_UP) {
							UtilUi.closePopUp();
						}
						return false;
					}
				});
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.point_blue));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.point_gray));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.point_gray));

				List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < expressionImgesBg2.length; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImgesBg2[i]);
					listItem.put("name", expressionImageNames2[i].substring(1,
							expressionImageNames2[i].length() - 1));
					listItems1.add(listItem);
				}
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(Content.this,
						listItems1, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter1);
				gView3.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						SpannableString ss = new SpannableString(
								expressionImageNames2[arg2].substring(0,
										expressionImageNames2[arg2].length()));
						editText.append(ss);
						System.out.println("edit的内容 = " + ss);
					}
				});
				gView3
						.setOnItemLongClickListener(new OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
								UtilUi.showPopUp(Content.this, arg1,
										expressionImages2[arg2]); // 显示
								return false;
							}
						});
				gView3.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == MotionEvent.ACTION_UP) { // 松手时关闭菜单
							UtilUi.closePopUp();
						}
						return false;
					}
				});
				break;
			}
		}
	}
	
	
	// Pauses the page's audio element when the phone starts ringing.
	class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				webView.loadUrl("javascript:stopPlay()");
				break;
			}
		}
	}
	
	
	
	// Every link the user follows in the page opens in ArticleLink; returning true stops the
	// WebView from navigating itself.
	private class myWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent i = new Intent(Content.this, ArticleLink.class);
			i.putExtra("link", url);
			startActivity(i);
			
			overridePendingTransition(R.anim.activity_next_in,
					R.anim.activity_last_out);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After the fallback page loads, the activity closes.
			if(isopen)
				finish();
		}
	}

	private class cbhWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int progress) {
			
			// Progress above 70 is reported as done. The value is scaled by 100 to the window's
			// 0–10000 progress range, so 50 gives 5000 and 80 gives 10000.
			if(progress > 70){
				progress = 100;
			}

			Content.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
					progress * 100);
		}
	}

}
