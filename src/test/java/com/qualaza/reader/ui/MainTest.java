/*
 * Robolectric tests for the Main home screen, reached the way the app reaches it: Start is built,
 * and the intent it launches is reused with its class switched to Main. startMain fills the shared
 * fields controller, main and list, so every test calls it first. Helpers wait for asynchronous
 * loads, read rows as News and fake a pull-down gesture. The tests cover tab switching with saved
 * lists, refresh, the popup menu, read marks, the exit dialog, offline tabs, late replies and the
 * ad-view upload.
 */
package com.qualaza.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaza.reader.AppTest;
import com.qualaza.reader.R;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.News;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.thread.SaveAdvertiesThread;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.PreferenceUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older home screen Main, started as Start starts MainActivity (CATEGORYS, NEWSLIST). Of the
 * server's categories only the one-child ones (快讯, 专题) give a list of their own, which is all
 * Main reads; 要闻's first list comes in NEWSLIST.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

	/**
	 * Set by startMain. The controller is kept so a test can drive lifecycle steps such as pause
	 * and resume on the same Main.
	 */
	private ActivityController<Main> controller;
	private Main main;
	private ListView list;

	private void startMain() throws Exception {
		final Start start = Robolectric.buildActivity(Start.class).setup().get();
		// Start launches its next screen only after its own loading, so the test waits for that
		// intent rather than reading it at once.
		Intent home = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(start).getNextStartedActivity();
			}
		});
		// setClass keeps the extras Start put in the intent, so Main receives the same category
		// and news-list data.
		controller = Robolectric.buildActivity(Main.class, home.setClass(start, Main.class)).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.ListView);
	}

	/** Clicks a tab and waits until its list is shown. */
	private void openTab(int tabId) throws Exception {
		main.findViewById(tabId).performClick();
		waitForList();
	}

	private void waitForList() throws Exception {
		// While a tab loads, its list is hidden behind loadingContainer. A visible list means the
		// load has ended, whether it succeeded or not.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
	}

	private News row(int position) {
		// Position 0 is the pull-to-refresh header (a list of 7 is header, five items, footer), so
		// row(1) is the first news item.
		return (News) list.getItemAtPosition(position);
	}

	private void pullToRefresh() {
		// All three events share one time. The drag from y 10 to y 1000 pulls the header far
		// enough to start a refresh, as the header text checked next shows.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void showsListSwitchesTabRefreshesAndOpensArticles() throws Exception {
		startMain();
		// This first list comes from the NEWSLIST extra, before any request is made.
		assertEquals("央行发布季度报告", row(1).getTitle());
		// The refresh at start asks for 要闻's own list, which the config does not give.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "网络不给力".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Position 1 is the first item after the header; a null view is enough for the click
		// listener.
		list.performItemClick(null, 1, 1);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(Content.class.getName(), article.getComponent().getClassName());
		assertEquals("央行发布季度报告", ((News) article.getSerializableExtra("NEWS")).getTitle());
		assertEquals("http://app.reader.example/article", article.getStringExtra("articleBaseUrl"));

		main.findViewById(R.id.tab4).performClick();
		// The tab's list is fetched in the background, so right after the click only the loading
		// view is shown.
		assertEquals(View.VISIBLE, main.findViewById(R.id.loadingContainer).getVisibility());
		waitForList();
		assertEquals("早间快讯：A股高开", row(1).getTitle());
		// The leading space in the pattern makes it match this exact path in the server's request
		// log.
		assertEquals(1, requests(" /list/401.json"));
		pullToRefresh();
		final TextView header = (TextView) list.findViewById(R.id.refresh_list_header_text);
		assertEquals(main.getString(R.string.app_list_header_refreshing), header.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getString(R.string.app_list_header_refresh_down).equals(header.getText().toString());
			}
		});
		// The pull-down made exactly one more request for list 401.
		assertEquals(2, requests(" /list/401.json"));
		assertEquals(7, list.getCount());	// header, five items, footer
		list.performItemClick(null, 2, 2);
		article = shadowOf(main).getNextStartedActivity();
		assertEquals("午间快讯：港股震荡", ((News) article.getSerializableExtra("NEWS")).getTitle());
		// tab4's articles carry tabID 3, so tab ids passed on are zero-based.
		assertEquals(3, article.getIntExtra("tabID", -1));

		// No category gives a more-news URL: the footer says so.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		assertEquals("加载失败，请稍后再试...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabRevisitedWithinTenMinutesReadsTheSavedList() throws Exception {
		startMain();
		openTab(R.id.tab4);
		// Counting toasts proves that the 财经 switch shows exactly one new toast.
		int toasts = ShadowToast.shownToastCount();
		main.findViewById(R.id.tab2).performClick();	// 财经 gives no list of its own
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		// The revisit reads the saved list: the request count for 401 stays at 1.
		openTab(R.id.tab4);
		assertEquals("早间快讯：A股高开", row(1).getTitle());
		assertEquals(1, requests(" /list/401.json"));
	}

	@Test
	public void popupMenuRunsItsItems() throws Exception {
		startMain();
		main.openOptionsMenu();	// the menu key's way in
		final PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		View items = menu.getContentView();

		// Night theme closes the popup, shows the background image and stores "nightTheme" under
		// theme_key.
		items.findViewById(R.id.nightThemeBt).performClick();
		assertFalse(menu.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.backgroud_image).getVisibility());
		assertEquals("nightTheme", new PreferenceUtil(main).getPreferenceStr(main.getString(R.string.theme_key)));
		// infoImg reopens the same popup, which now offers the day theme button instead.
		main.findViewById(R.id.infoImg).performClick();
		assertEquals(View.VISIBLE, items.findViewById(R.id.dayThemeBt).getVisibility());
		items.findViewById(R.id.dayThemeBt).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.backgroud_image).getVisibility());

		// Parallel arrays: buttons[i] must start screens[i].
		int[] buttons = { R.id.favoritesBt, R.id.settingBt, R.id.aboutBt, R.id.moreAppBt };
		Class<?>[] screens = { Favorites.class, Settings.class, About.class, MoreApplication.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(R.id.infoImg).performClick();
			items.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}

		main.findViewById(R.id.infoImg).performClick();
		// The offline download posts one notification at once and later reports completion both by
		// toast and by the notification's new title.
		items.findViewById(R.id.offlineBt).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载完毕".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("成功下载所有栏目的离线新闻",
				shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
		assertTrue(shadowOf(shadowOf(nm).getNotification(0).contentIntent).isActivityIntent());	// a tap opens Main
	}

	@Test
	public void readArticleIsMarkedAndBackAsksToExit() throws Exception {
		startMain();
		list.performItemClick(null, 1, 1);
		// Building Content marks the article read in the database in the background, so the test
		// waits for that record.
		Robolectric.buildActivity(Content.class, shadowOf(main).getNextStartedActivity()).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new DBManager(main).getIsReaded().size() == 1;
			}
		});
		// The read mark reaches the shown rows only when Main resumes; without pause and resume,
		// row 1 would still read as unread.
		controller.pause().resume();
		assertTrue(row(1).isHasRead());
		assertFalse(row(2).isHasRead());

		// Back asks for confirmation instead of closing. The negative button keeps Main open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出本程序吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog clicks post their work, so the looper must run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Finishing after the positive button is asynchronous, so the test waits for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
	}

	@Test
	public void aFailedTabSwitchShowsTheListAgainAndAOneItemListShows() throws Exception {
		startMain();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network counts as offline. With no saved copy of tab 4, the click leaves
		// the current list visible and the loading view hidden rather than a blank screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.tab4).performClick();	// offline, with no saved copy
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.loadingContainer).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		main.findViewById(R.id.tab2).performClick();	// 财经 gives no list of its own
		assertEquals(View.VISIBLE, list.getVisibility());

		// The copy is saved under the category id 401. Tab 4 shows its single row next.
		new FileIOUtil(main).saveFile("401", "{\"catname\":\"快讯\",\"list\":[{\"id\":40199,\"catid\":401,"
				+ "\"title\":\"昨日快讯\",\"author\":\"陈静\",\"inputtime\":\"2013-06-17 08:00\",\"api\":\"40199.json\"}]}");
		main.findViewById(R.id.tab4).performClick();
		assertEquals("昨日快讯", row(1).getTitle());
	}

	@Test
	public void aLateListOfTheTabLeftIsNotOpenedFromTheShownRows() throws Exception {
		startMain();
		// Zeroing the update time makes 快讯's late reply visible as a non-zero value.
		main.categorys.get(0).setNewsListLastUpdateTime(0);
		main.findViewById(R.id.tab4).performClick();
		// Leaving for tab1 before 快讯's reply arrives; once it lands, clicking row 1 must still
		// open 要闻's article, not a 快讯 row.
		main.findViewById(R.id.tab1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.categorys.get(0).getNewsListLastUpdateTime() != 0;	// 快讯's reply came
			}
		});
		list.performItemClick(null, 1, 1);
		assertEquals("央行发布季度报告", ((News) shadowOf(main).getNextStartedActivity().getSerializableExtra("NEWS")).getTitle());
	}

	@Test
	public void adDisplaysAreSentOnceWhileTheUploadAwaitsItsReply() throws Exception {
		startMain();
		final DBManager db = new DBManager(main);
		// One stored ad display for "7101", which the home-key broadcasts below cause to be
		// uploaded.
		db.saveAdShow("7101", "2013-06-18");
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		main.sendBroadcast(home);
		// A second home press while the first upload awaits its reply must not send the same
		// display again.
		main.sendBroadcast(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getAllStackTraces lists the live threads; the wait ends only when no upload
				// thread remains and the stored displays are gone.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t instanceof SaveAdvertiesThread) {
						return false;
					}
				}
				return db.fuzzyQuery().isEmpty();
			}
		});
		// The server counted the display once, despite two broadcasts.
		assertEquals(1, NewsServer.getAdViews("7101"));
	}
}
