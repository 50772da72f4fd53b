/*
 * Drives three in-app web screens under Robolectric. Each test builds the activity, then reads the
 * shadow WebView's last loaded URL, fires its chrome and web clients by hand, and clicks toolbar
 * and popup views. ArticleLink tests go through two helpers: open, which passes the URL as the
 * "link" extra, and popup, which opens the overflow popup and hands it back already showing. The
 * popup is reopened for each action because the test closes it in between.
 */
package com.qualaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaza.reader.ui.About;
import com.qualaza.reader.ui.ArticleLink;
import com.qualaza.reader.ui.MoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** ArticleLink (a page with its toolbar), MoreApplication and About. */
@RunWith(RobolectricTestRunner.class)
public class LinkPagesTest extends AppTest {

	private static final String LINK = "http://app.newsreader.example/download/html/copyright.html";

	@Test
	public void articleLinkShowsThePageAndItsPopupOpensOrCopiesTheUrl() {
		ArticleLink link = open(LINK);
		WebView web = (WebView) link.findViewById(R.id.webview);
		// The URL from the intent extra is loaded straight into the web view, and before any theme
		// change the overlay backgroud_image is invisible.
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, link.findViewById(R.id.backgroud_image).getVisibility());
		// The page's title arrives from the web view.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "版权声明");
		assertEquals("版权声明", ((TextView) link.findViewById(R.id.linkTitle)).getText().toString());

		PopupWindow popup = popup(link);
		// Copy puts the exact loaded URL on the clipboard, and cancel then dismisses the popup.
		popup.getContentView().findViewById(R.id.copyUrl).performClick();
		ClipboardManager clipboard = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(LINK, clipboard.getText().toString());
		popup.getContentView().findViewById(R.id.cancelView).performClick();
		assertFalse(popup.isShowing());

		popup = popup(link);
		// Open-in-browser dismisses the popup itself and starts an ACTION_VIEW intent carrying the
		// URL as its data.
		popup.getContentView().findViewById(R.id.openByWeb).performClick();
		assertFalse(popup.isShowing());
		Intent browser = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(LINK, browser.getDataString());

		// The back button finishes the activity instead of stepping back through web history.
		link.findViewById(R.id.backBt).performClick();
		assertTrue(link.isFinishing());
	}

	@Test
	public void toolbarGoesBackForwardAndReloads() {
		ArticleLink link = open(LINK);
		WebView web = (WebView) link.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// No page to go to yet: back and forward do nothing.
		link.findViewById(R.id.linkBackBtn).performClick();
		link.findViewById(R.id.linkGoBtn).performClick();
		// Summing both counters proves that neither call reached the WebView while it had no
		// history.
		assertEquals(0, shadow.getGoBackInvocations() + shadow.getGoForwardInvocations());

		// A link on the page opens in the same view.
		shadow.pushEntryToHistory(LINK);
		String next = "http://www.news.example/a/10101.html";
		// Returning true means the client takes the navigation and loads the URL in this same view
		// instead of handing it to another app.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(next);
		// With two history entries, going back is possible. Going forward only becomes possible
		// after that back, so clicking back first is what lets both counters reach 1.
		link.findViewById(R.id.linkBackBtn).performClick();
		link.findViewById(R.id.linkGoBtn).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());

		// Refresh clears the WebView cache, makes LINK the last loaded URL again and shows the
		// progress layout.
		link.findViewById(R.id.linkRefreshBtn).performClick();
		assertTrue(shadow.wasClearCacheCalled());
		assertEquals(LINK, shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, link.findViewById(R.id.progresslayout).getVisibility());
	}

	@Test
	public void moreApplicationShowsItsPageAndOpensLinksInTheBrowser() {
		// MoreApplication loads a fixed page of its own and needs no extras.
		MoreApplication more = Robolectric.buildActivity(MoreApplication.class).setup().get();
		WebView web = (WebView) more.findViewById(R.id.webview);
		assertEquals("http://app.reader.example/download/html/moreapp_reader_android.html",
				shadowOf(web).getLastLoadedUrl());
		String app = "http://app.reader.example/download/reader.apk";
		// Unlike ArticleLink, this screen hands links to another app: the client returns true and
		// starts an activity whose data is the tapped URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app));
		assertEquals(app, shadowOf(more).getNextStartedActivity().getDataString());
		more.findViewById(R.id.backBt).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		// The shown version matches the 5.5.3 in the feedback subject checked by SettingsTest.
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("版本：5.5.3", ((TextView) about.findViewById(R.id.versionTextView)).getText().toString());
		about.findViewById(R.id.backBt).performClick();
		assertTrue(about.isFinishing());
	}

	/**
	 * Builds ArticleLink through its full lifecycle, with the URL under the extra key "link" that
	 * the activity loads.
	 */
	private static ArticleLink open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleLink.class);
		intent.putExtra("link", url);
		return Robolectric.buildActivity(ArticleLink.class, intent).setup().get();
	}

	private static PopupWindow popup(ArticleLink link) {
		link.findViewById(R.id.linkSetBtn).performClick();
		// Idling the main looper runs any posted work before the newest popup window known to the
		// application is fetched. The assertion fails at once if the button opened nothing.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(link.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}
}
