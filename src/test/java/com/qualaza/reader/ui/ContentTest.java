/*
 * Robolectric tests of the article screen Content against the stub NewsServer. They cover opening
 * an article from a home list row, the failure and retry path, replies that are no article,
 * offline reading from the news table, the share text and its length cut, and the font size
 * dialog. fromList builds the same intent a list row does, fetching the list and the news ad
 * synchronously from the stub server. open waits for the article HTML handed to
 * loadDataWithBaseURL, and openWithComments also waits for the last comment script, so later
 * checks of the last loaded URL see only the test's own steps. shownList and titleColor read the
 * home screen's visible list.
 */
package com.qualaza.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.qualaza.reader.AdsTest;
import com.qualaza.reader.AppTest;
import com.qualaza.reader.HomeTest;
import com.qualaza.reader.R;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.News;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.utils.WebUtils;
import com.qualaza.reader.widget.RefreshListView1;

import java.util.List;
import java.util.concurrent.Callable;

import org.cylenor.sdk.network.WebUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppTest {

	/**
	 * Base URL of the stub server; the list, article, comment and ad paths all hang off it.
	 */
	static final String APP = "http://app.reader.example";

	/** The intent MainFragment's row click puts together, for row i of the list of a child of tab tabID. */
	static Intent fromList(int tabID, int child, int i) {
		Context c = RuntimeEnvironment.getApplication();
		// A blocking fetch with 5000 ms timeouts; the rows sit under the content key, and
		// list.get(i) throws if the list has fewer than i+1 rows.
		List<News> list = JsonHandler.getNewsList(WebUtil.getContentFromUrl(c, APP + "/list/" + child + ".json", null, "GET", null, 5000, 5000), "content");
		Intent intent = new Intent(c, Content.class);
		intent.putExtra("NEWS", list.get(i));
		intent.putExtra("tabID", tabID);
		intent.putExtra("articleBaseUrl", APP + "/article");
		intent.putExtra("get_comment_url", APP + "/comment/get");
		intent.putExtra("pub_comment_url", APP + "/comment/pub");
		// The news ad is fetched for the same category id as the list.
		intent.putExtra("newsAd", JsonHandler.getNewsAd(WebUtil.getContentFromUrl(c, APP + "/ad/news?catid=" + child, null, "GET", null, 5000, 5000)));
		return intent;
	}

	static ShadowWebView page(Content content) {
		return shadowOf((WebView) content.findViewById(R.id.webview));
	}

	/** Opens Content with the intent and waits until it has shown the article page. */
	static Content open(Intent intent) throws Exception {
		final Content content = Robolectric.buildActivity(Content.class, intent).setup().get();
		// Any recorded loadDataWithBaseURL call ends the wait; loading a plain URL does not.
		waitFor(new Callable<Object>() {
			public Object call() {
				return page(content).getLastLoadDataWithBaseURL();
			}
		});
		return content;
	}

	/** Opens Content and waits until its comments have come and been shown, so that no later reply runs script on the page. */
	static Content openWithComments(Intent intent) throws Exception {
		final Content content = open(intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "javascript:isShowing()".equals(page(content).getLastLoadedUrl());
			}
		});
		return content;
	}

	static RefreshListView1 shownList(View v) {
		// Only a list that has an adapter and is shown counts, so the hidden lists of other tabs
		// are passed over; the search is depth first and the first match wins.
		if (v instanceof RefreshListView1 && ((ListView) v).getAdapter() != null && v.isShown()) {
			return (RefreshListView1) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RefreshListView1 r = shownList(((ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	static int titleColor(ListView list, int position) {
		// getChildAt indexes only the visible rows, so the adapter position is shifted by the
		// first visible one: position 5 with row 2 at the top is child 3.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.newsTitle)).getCurrentTextColor();
	}

	@Test
	public void rowOpensArticleMarksItReadAndFourthTabOpensLink() throws Exception {
		final Start start = Robolectric.buildActivity(Start.class).setup().get();
		// Start launches the home screen itself; the intent it started is reused to build
		// MainActivity.
		Intent home = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(start).getNextStartedActivity();
			}
		});
		// The controller is kept so the home screen can be paused and resumed once the article
		// closes.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
		final MainActivity main = controller.get();
		// The news ad comes on a thread of its own; a row hands it to the article once it is there.
		AdsTest.waitForAd(main, "arrNewsAd");
		final RefreshListView1 list = waitFor(new Callable<RefreshListView1>() {
			public RefreshListView1 call() {
				RefreshListView1 l = shownList(main.getWindow().getDecorView());
				// Waiting for more than two children lets the news rows be laid out before a row
				// is picked.
				return l != null && l.getChildCount() > 2 ? l : null;
			}
		});
		// The headline's row comes after the column ad's, when that ad came before the list.
		int row = list.getHeaderViewsCount() + HomeTest.titles(main).indexOf("央行发布季度报告");
		// An unread title is drawn in 0xff222222.
		assertEquals(0xff222222, titleColor(list, row));
		list.performItemClick(list.getChildAt(row), row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Content content = open(intent);

		String html = page(content).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1 class=\"news_title\">央行发布季度报告</h1>"));
		assertTrue(html.contains("本报 陈静 2013-06-18 20:00"));
		assertTrue(html.contains("<p>记者从相关方面了解到"));
		assertTrue(html.contains("<img src='http://cdn.example/ad/news_8101.png'"));
		assertTrue(NewsServer.getRequests().toString().contains("/article/10101.json"));
		DBManager db = new DBManager(content);
		// The fetched article has been stored: its source field reads back from the database.
		assertEquals("本报", db.getNews(10101, 101, 0).getCopyfrom());

		content.finish();
		// Pausing and resuming the home screen redraws the list, and the idle lets that run, so
		// the row now shows as read in 0xff999999.
		controller.pause().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0xff999999, titleColor(list, row));

		main.findViewById(R.id.tab4).performClick();
		final RefreshListView1 links = waitFor(new Callable<RefreshListView1>() {
			public RefreshListView1 call() {
				RefreshListView1 l = shownList(main.getWindow().getDecorView());
				// The fourth tab's list is a different RefreshListView1; more than three adapter
				// items means its rows have arrived.
				return l != list && l != null && l.getAdapter().getCount() > 3 ? l : null;
			}
		});
		links.performItemClick(links.getChildAt(1), 1, 1);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleLink.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.news.example/web/40101.html", link.getStringExtra("link"));
	}

	static String loadingText(Content content) {
		return ((TextView) content.findViewById(R.id.content_loading_textview)).getText().toString();
	}

	@Test
	public void noReplyOffersRetryAndWaitsWithCollectAndShare() throws Exception {
		Intent intent = fromList(0, 101, 0);
		// The server is stopped before the activity is built, so the very first article request
		// fails.
		NewsServer.stop();
		final Content content = Robolectric.buildActivity(Content.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "获取数据失败，点击重试...".equals(loadingText(content));
			}
		});
		// Collect and share both refuse with a toast while no article is loaded, and no HTML has
		// been handed to the page.
		content.findViewById(R.id.collectBt).performClick();
		assertEquals("正在读取文章,请稍后收藏...", ShadowToast.getTextOfLatestToast());
		content.findViewById(R.id.shareBt).performClick();
		assertEquals("正在读取文章,请稍后分享...", ShadowToast.getTextOfLatestToast());
		assertNull(page(content).getLastLoadDataWithBaseURL());

		NewsServer.start();
		// Once the server is back, a single touch down anywhere on the screen starts the retry.
		content.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
		waitFor(new Callable<Object>() {
			public Object call() {
				return page(content).getLastLoadDataWithBaseURL();
			}
		});
		assertTrue(page(content).getLastLoadDataWithBaseURL().data.contains("央行发布季度报告"));
	}

	@Test
	public void replyThatIsNoArticleOpensTheApiLink() throws Exception {
		Intent intent = fromList(3, 401, 0);
		final Content content = Robolectric.buildActivity(Content.class, intent).setup().get();
		waitFor(new Callable<Object>() {
			public Object call() {
				return page(content).getLastLoadedUrl();
			}
		});
		// This reply holds a link instead of an article, so the page loads that URL directly and
		// never gets article HTML.
		assertEquals("http://www.news.example/web/40101.html", page(content).getLastLoadedUrl());
		assertNull(page(content).getLastLoadDataWithBaseURL());
		// The linked page is no article of the app's and gets no bridge to it.
		assertNull(page(content).getJavascriptInterface("article"));
	}

	/** A favorite is shown from its saved fields; a price in its title or body is shown as written. */
	@Test
	public void dollarSignInTitleOrBodyIsShownAsWritten() throws Exception {
		Intent intent = fromList(0, 101, 0);
		News news = (News) intent.getSerializableExtra("NEWS");
		news.setTitle("油价升至$80");
		news.setContent("<p>每桶$80</p>");
		intent.putExtra("NEWS", news);
		// The edited title and body are what the HTML checks below look for.
		intent.putExtra("favorite", "yes");
		String html = page(open(intent)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1 class=\"news_title\">油价升至$80</h1>"));
		assertTrue(html.contains("<p>每桶$80</p>"));
	}

	@Test
	public void closedArticleNoLongerHearsCalls() throws Exception {
		ActivityController<Content> controller = Robolectric.buildActivity(Content.class, fromList(0, 101, 0)).setup();
		final Content content = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "javascript:isShowing()".equals(page(content).getLastLoadedUrl());
			}
		});
		TelephonyManager phone = (TelephonyManager) content.getSystemService(Context.TELEPHONY_SERVICE);
		controller.pause().stop().destroy();
		((WebView) content.findViewById(R.id.webview)).loadUrl("about:blank");
		// A ringing call is the event the article would react to if it still listened for the call
		// state.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("about:blank", page(content).getLastLoadedUrl());
	}

	@Test
	public void offlineArticleComesFromNewsTable() throws Exception {
		Intent intent = fromList(0, 101, 1);
		// The first open, made online, stores the article; finishing it leaves that copy behind.
		open(intent).finish();
		// The page asks for its comments once it shows; wait for that request before counting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return NewsServer.getRequests().toString().contains("/comment/get");
			}
		});
		int requests = NewsServer.getRequests().size();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, the second open renders from the stored row without any request, as the equal
		// counts show.
		Content content = open(intent);
		assertTrue(page(content).getLastLoadDataWithBaseURL().data.contains("<p>【头条】统计局发布季度报告。"));
		assertEquals(requests, NewsServer.getRequests().size());
	}

	@Test
	public void shareButtonHandsTheShareTextToOnekeyShare() throws Exception {
		Content content = open(fromList(0, 101, 0));
		content.findViewById(R.id.shareBt).performClick();
		OnekeyShare share = OnekeyShare.getLastShown();
		// The full text is the bracketed title, the description cut with "...", the article URL
		// and a source note.
		assertEquals("【央行发布季度报告】【头条】央行发布季度报告。本文梳理了事件的来龙去脉与各方观点。... http://www.news.example/a/10101.html (分享自21世纪Android版)", share.getText());
		assertEquals("央行发布季度报告", share.getTitle());
		assertEquals("http://www.news.example/a/10101.html", share.getUrl());
		assertEquals("http://cdn.example/download/reader/qxb-200.jpg", share.getImageUrl());
		Platform.ShareParams params = new Platform.ShareParams();
		// For a platform that the customize callback receives, the text is replaced by the
		// description part alone.
		share.getShareContentCustomizeCallback().onShare(new Platform(content, "Wechat"), params);
		assertEquals("【头条】央行发布季度报告。本文梳理了事件的来龙去脉与各方观点。...", params.text);
	}

	/** Title, link and source note leave 199 of 280 for the description and its "...". */
	@Test
	public void shareTextIsCutToFit280() throws Exception {
		for (int length : new int[] { 196, 197, 300 }) {
			Intent intent = fromList(0, 101, 0);
			News news = (News) intent.getSerializableExtra("NEWS");
			// A string of exactly length x characters, built from NUL characters that are then
			// replaced.
			String description = new String(new char[length]).replace('\0', 'x');
			news.setDescription(description);
			intent.putExtra("NEWS", news);
			open(intent).findViewById(R.id.shareBt).performClick();
			String text = OnekeyShare.getLastShown().getText();
			assertTrue(WebUtils.getStringCount(text) <= 280);
			// Lengths 196 and 197 are under 199 and appear whole; 300 is cut so that an x and
			// "..." run straight into the URL.
			assertTrue(text.contains(length < 199 ? description : "x... http://www.news.example/a/10101.html"));
		}
	}

	static AlertDialog fontDialog(Content content) {
		// Menu item 2 opens the font size dialog.
		shadowOf(content).clickMenuItem(2);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fontSizeIsSavedAndAppliedAndRefreshFetchesAgain() throws Exception {
		final Content content = openWithComments(fromList(0, 101, 0));
		AlertDialog dialog = fontDialog(content);
		// Item 0 of the list stands for size 24: on confirm, the page gets a
		// setContentFontSize(24) script and the size is saved.
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("javascript:setContentFontSize(24)", page(content).getLastLoadedUrl());
		assertEquals(24, (int) new PreferenceUtil(content).getPreferenceInt("fontSize"));

		// Menu item 1 refreshes: the article is fetched again and its HTML is built with the saved
		// 24px, which makes two fetches in all.
		shadowOf(content).clickMenuItem(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(content).getLastLoadDataWithBaseURL().data.contains(".news_con {  font-size:24px;");
			}
		});
		assertEquals(2, requests("/article/10101.json"));
	}

	@Test
	public void fontDialogConfirmedUnchangedKeepsTheSize() throws Exception {
		Content content = openWithComments(fromList(0, 101, 0));
		// Confirming without a choice keeps the current 18, yet the script is still sent and the
		// size is still saved.
		fontDialog(content).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("javascript:setContentFontSize(18)", page(content).getLastLoadedUrl());
		assertEquals(18, (int) new PreferenceUtil(content).getPreferenceInt("fontSize"));
	}
}
