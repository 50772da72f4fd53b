/*
 * Robolectric tests of comments on the article screen Content and on the all-comments screen
 * CommentMore, all served by the stub NewsServer. Both screens show comments by handing their
 * WebView javascript: URLs, so the script helper polls the shadow's last loaded URL for a wanted
 * text. A test opens an article with ContentTest's helpers and then posts through the edit box and
 * emoticon pager. Other tests call the page's article interface to get CommentMore's intent and
 * drive that screen with synthetic pulls.
 */
package com.qualaza.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.qualaza.reader.AppTest;
import com.qualaza.reader.R;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.utils.UtilUi;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppTest {

	/** Waits until the page was last handed a script that contains the text. */
	static String script(final ShadowWebView page, final String text) throws Exception {
		return waitFor(new Callable<String>() {
			public String call() {
				String url = page.getLastLoadedUrl();
				// Returning null keeps the wait going; only the newest URL is checked, so a script
				// followed at once by another one is missed.
				return url != null && url.contains(text) ? url : null;
			}
		});
	}

	/** The emoticon page of the panel that has the given number of emoticons. */
	static GridView emoticons(ViewPager pager, int count) {
		// ViewPager keeps as children only the pages near the current one, so a panel that has not
		// been built yet gives null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			if (grid.getAdapter() != null && grid.getAdapter().getCount() == count) {
				return grid;
			}
		}
		return null;
	}

	@Test
	public void articleListsCommentsAndPostsOneWithEmoticons() throws Exception {
		Content content = ContentTest.open(ContentTest.fromList(0, 101, 1));
		ShadowWebView page = ContentTest.page(content);
		assertTrue(script(page, "javascript:getComment(").contains("第2楼：分析得很到位。"));

		ViewPager pager = (ViewPager) content.findViewById(R.id.viewpager);
		content.findViewById(R.id.expressionBtn).performClick();
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Idling lets the pager build and lay out its pages before any grid is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		EditText edit = (EditText) content.findViewById(R.id.editText);
		edit.setText("好文");
		// Item 1 of the 8-emoticon page and item 3 of the 4-emoticon page each append their
		// bracketed code after the typed text.
		emoticons(pager, 8).performItemClick(null, 1, 1);
		// Page 2 becomes a child only after this switch and the idle that follows it.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		emoticons(pager, 4).performItemClick(null, 3, 3);
		assertEquals("好文[大笑][礼物]", edit.getText().toString());

		content.findViewById(R.id.submitBtn).performClick();
		String shown = script(page, "好文");
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", edit.getText().toString());
		// Each code turns into an img tag for its drawable gif, here f002 and then f020, placed
		// after the text.
		assertTrue(shown.contains("<p class='p1'>好文<img src = 'file:///android_res/drawable/f002.gif' style='width:60px;height:60px;'/><img src = 'file:///android_res/drawable/f020.gif'"));
		// The article's comment count on the server includes the one just posted.
		assertEquals(3, NewsServer.getCommentCount(10102));

		GridView first = emoticons(pager, 8);
		pager.setCurrentItem(0);
		// A long press on the first emoticon shows its preview popup; lifting the finger on the
		// grid must hide it again.
		first.getOnItemLongClickListener().onItemLongClick(first, first.getChildAt(0), 0, 0);
		assertTrue(UtilUi.popupWindow.isShowing());
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(UtilUi.popupWindow.isShowing());
	}

	@Test
	public void commentWithQuotesIsListed() throws Exception {
		Content content = ContentTest.open(ContentTest.fromList(0, 101, 1));
		((EditText) content.findViewById(R.id.editText)).setText("It's \"fine\"");
		content.findViewById(R.id.submitBtn).performClick();
		// The apostrophe and the double quote reach the page as &#39; and &quot;, both in the
		// posted paragraph and in CommentMore's list.
		assertTrue(script(ContentTest.page(content), "fine").contains("<p class='p1'>It&#39;s &quot;fine&quot;</p>"));

		CommentMore more = Robolectric.buildActivity(CommentMore.class, allComments(content)).setup().get();
		PullToRefreshWebView list = (PullToRefreshWebView) more.findViewById(R.id.pull_refresh_webview);
		assertTrue(script(shadowOf(list.getRefreshableView()), "fine").contains("It&#39;s &quot;fine&quot;"));
	}

	@Test
	public void emptyCommentIsNotPosted() throws Exception {
		Content content = ContentTest.open(ContentTest.fromList(0, 101, 1));
		((EditText) content.findViewById(R.id.editText)).setText("   ");
		content.findViewById(R.id.submitBtn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// Queued work runs first, so a post, had one been queued, would already be in the request
		// log.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NewsServer.getRequests().toString().contains("/comment/pub"));
	}

	/**
	 * Drags the list from its start down, or from its end up, as ViewGroup hands a drag over its
	 * child to the list (intercept, then touch events), and lets it settle. The WebView under
	 * Robolectric has no size, so the list itself is given the events.
	 */
	static void pull(PullToRefreshWebView list, boolean fromEnd) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// From the end, the drag runs from 400 up to 20; from the start, it runs from 20 down to
		// 400. That is ten moves of 38 pixels each.
		float from = fromEnd ? 400 : 20;
		float step = fromEnd ? -38 : 38;
		long t = SystemClock.uptimeMillis();
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		boolean dragged = false;
		// Moves go to onInterceptTouchEvent until it claims the drag and then to onTouchEvent, the
		// same order a parent ViewGroup uses.
		for (int i = 1; i <= 10; i++) {
			MotionEvent move = MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + step * i, 0);
			if (dragged) {
				list.onTouchEvent(move);
			} else {
				dragged = list.onInterceptTouchEvent(move);
			}
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, from + step * 10, 0));
		// The second idle lets the release animation finish and the load it starts get under way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** What the page's "查看全部评论" calls: the registered interface's commentMore; the intent it starts. */
	static Intent allComments(Content content) throws Exception {
		Object article = ContentTest.page(content).getJavascriptInterface("article");
		Method more = article.getClass().getMethod("commentMore");
		// invoke still checks access to the interface's class, which getMethod does not, so
		// setAccessible is needed when that class is not public.
		more.setAccessible(true);
		more.invoke(article);
		return shadowOf(content).getNextStartedActivity();
	}

	@Test
	public void allCommentsPageByPullingAndReloadFromTheStart() throws Exception {
		Content content = ContentTest.open(ContentTest.fromList(0, 101, 0));
		// The test waits until the article page has finished showing before calling its interface.
		script(ContentTest.page(content), "javascript:isShowing()");
		Intent intent = allComments(content);
		assertEquals(CommentMore.class.getName(), intent.getComponent().getClassName());

		CommentMore comments = Robolectric.buildActivity(CommentMore.class, intent).setup().get();
		PullToRefreshWebView list = (PullToRefreshWebView) comments.findViewById(R.id.pull_refresh_webview);
		ShadowWebView page = shadowOf((WebView) list.getRefreshableView());
		String first = script(page, "第23楼");
		// The first page runs from floor 23 down to floor 4, which is twenty comments.
		assertTrue(first.contains("第4楼") && !first.contains("第3楼"));

		pull(list, true);
		// A pull from the end loads the older floors, 3 down to 1.
		assertTrue(script(page, "第3楼").contains("第1楼"));
		pull(list, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "暂无更多评论".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A pull from the start reloads from page 1, which brings floor 23 back.
		pull(list, false);
		script(page, "第23楼");
		// Page 1 was asked for three times in this test; the last of those is the pull from the
		// start.
		assertEquals(3, requests("/comment/get?url_long=http%3A%2F%2Fwww.news.example%2Fa%2F10101.html&newspaperid=10101&catid=101&page=1"));
	}

	@Test
	public void allCommentsOfflineOfferRetry() throws Exception {
		Intent intent = allComments(ContentTest.open(ContentTest.fromList(0, 101, 0)));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		CommentMore comments = Robolectric.buildActivity(CommentMore.class, intent).setup().get();
		// Two idle seconds let the offline load give up and show its retry text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TextView text = (TextView) comments.findViewById(R.id.comment_loading_textview);
		assertEquals("评论加载失败，点击屏幕重试", text.getText().toString());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Tapping the layout retries: the text turns back to the loading message at once, before
		// any reply arrives.
		comments.findViewById(R.id.comment_LinearLayout).performClick();
		assertEquals("评论加载中，请稍候...", text.getText().toString());
		PullToRefreshWebView list = (PullToRefreshWebView) comments.findViewById(R.id.pull_refresh_webview);
		script(shadowOf(list.getRefreshableView()), "第23楼");
	}
}
