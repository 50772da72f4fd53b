/*
 * Tests the side menu of the home screen by opening it through the top bar, tapping rows by index
 * and checking what each tap leaves behind. The offline download leaves notifications and stored
 * articles, night mode leaves a saved theme and overlay visibility, and the remaining rows leave
 * started intents. The download keeps posting work to the main looper over time, so its test
 * alternates between running single main-thread tasks, sleeping and polling for the final toast.
 * Home screens come from HomeIntents, and every row tap goes through openMenu's list.
 */
package com.qualaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.fragment.MainFragment;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.ui.About;
import com.qualaza.reader.ui.ArticleLink;
import com.qualaza.reader.ui.Favorites;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.ui.MoreApplication;
import com.qualaza.reader.ui.Settings;
import com.qualaza.reader.utils.PreferenceUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The side menu (MoreFragment) in MainActivity's SlidingMenu, and the offline download it starts. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppTest {

	@Test
	public void offlineDownloadStoresEveryTabWithProgressInTheNotification() throws Exception {
		// Row 0 is the offline download, and its first notification carries the starting title
		// before any progress arrives.
		final MainActivity main = HomeIntents.main(HomeIntents.fromConfig());
		ListView menu = openMenu(main);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("正在下载离线新闻", nm.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));

		// The first progress message puts the custom view with the progress bar in the notification.
		Notification n = shadowOf(nm).getNotification(0);
		// Runs main-thread tasks one at a time until the notification switches to the progress
		// layout. It sleeps 50 ms only when the queue is empty, so other work has time to post
		// more, and 300 rounds cap the wait.
		for (int i = 0; i < 300 && n.contentView.getLayoutId() != R.layout.notification_download_info; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			n = shadowOf(nm).getNotification(0);
		}
		// Inflating the RemoteViews lets the progress text and bar be read. The first of 20 steps
		// gives 1 / 20 = 5 percent, shown both as the bar value 5 and the text 5%.
		View progress = n.contentView.apply(main, null);
		assertEquals("正在下载“要闻”栏目新闻(1/20)", ((TextView) progress.findViewById(R.id.title)).getText().toString());
		assertEquals(5, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
		assertEquals("5%", ((TextView) progress.findViewById(R.id.progressTextView)).getText().toString());

		// The download ends with a toast. By then the notification shows the success title and
		// every category's articles are stored, 32, 8 and 4 for the lists checked.
		waitForToast("下载完毕");
		assertEquals("成功下载所有栏目的离线新闻", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
		DBManager db = new DBManager(main);
		assertTrue(db.getNews(10101, 101, 0).getContent().contains("央行发布季度报告"));
		assertEquals(32, db.getOfflineNewsList(0).size());
		assertEquals(8, db.getOfflineNewsList(2).size());
		// The last category is downloaded too.
		assertEquals(4, db.getOfflineNewsList(4).size());

		// Tapping the notification opens the home screen.
		PendingIntent tap = shadowOf(nm).getNotification(0).contentIntent;
		// The notification's tap intent is an activity PendingIntent aimed at MainActivity.
		assertTrue(shadowOf(tap).isActivityIntent());
		assertEquals(MainActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());

		// A second download skips the stored articles.
		ShadowToast.reset();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		waitForToast("下载完毕");
		// The count stays at 32 instead of doubling, so articles that are already stored are not
		// stored again.
		assertEquals(32, db.getOfflineNewsList(0).size());
		db.closeDB();
	}

	@Test
	public void offlineTheDownloadRowOnlySaysSo() throws Exception {
		MainActivity main = HomeIntents.main(HomeIntents.fromConfig());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so the row only shows a toast and
		// never requests an article from the stub server.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView menu = openMenu(main);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertEquals("网络不给力...", ShadowToast.getTextOfLatestToast());
		// Idling first lets any posted download work run, so any article request would already be
		// in the server's log when it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NewsServer.getRequests().toString().contains("/article/"));
	}

	@Test
	public void nightModeRowSwitchesTheOverlayAndBack() throws Exception {
		MainActivity main = HomeIntents.main(HomeIntents.fromConfig());
		ListView menu = openMenu(main);
		// The menu's own overlay sits in the list's parent and is separate from the static overlay
		// MainFragment.backgroud_image. Both must follow the theme.
		View menuOverlay = ((View) menu.getParent()).findViewById(R.id.backgroud_image);
		assertEquals(View.INVISIBLE, MainFragment.backgroud_image.getVisibility());

		// Row 1 toggles the theme: it saves nightTheme under the theme key, shows both overlays
		// and relabels the row to offer the opposite mode.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nightTheme", new PreferenceUtil(main).getPreferenceStr(main.getString(R.string.theme_key)));
		assertEquals(View.VISIBLE, MainFragment.backgroud_image.getVisibility());
		assertEquals(View.VISIBLE, menuOverlay.getVisibility());
		assertEquals("日间模式", ((TextView) menu.getChildAt(1).findViewById(R.id.right_list_text)).getText().toString());
		// A Settings screen built afterwards reads the saved theme and shows its own overlay as
		// well.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.backgroud_image).getVisibility());

		// A second tap reverses every effect of the first.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, MainFragment.backgroud_image.getVisibility());
		assertEquals(View.INVISIBLE, menuOverlay.getVisibility());
		assertEquals("夜间模式", ((TextView) menu.getChildAt(1).findViewById(R.id.right_list_text)).getText().toString());
	}

	@Test
	public void theOtherRowsOpenTheirScreens() throws Exception {
		MainActivity main = HomeIntents.main(HomeIntents.fromConfig());
		ListView menu = openMenu(main);
		// Each helper click takes one started intent, so each row's intent is read right after its
		// own tap.
		Intent favorites = click(main, menu, 2);
		assertEquals(Favorites.class.getName(), favorites.getComponent().getClassName());
		// Favorites receives the comment get and pub URLs as extras.
		assertEquals("http://app.reader.example/comment/get", favorites.getStringExtra("get_comment_url"));
		assertEquals("http://app.reader.example/comment/pub", favorites.getStringExtra("pub_comment_url"));
		assertEquals(Settings.class.getName(), click(main, menu, 3).getComponent().getClassName());
		assertEquals(About.class.getName(), click(main, menu, 4).getComponent().getClassName());
		assertEquals(MoreApplication.class.getName(), click(main, menu, 5).getComponent().getClassName());
		Intent copyright = click(main, menu, 6);
		ArticleLink link = Robolectric.buildActivity(ArticleLink.class, copyright).setup().get();
		assertEquals("http://app.newsreader.example/download/html/copyright.html",
				shadowOf((android.webkit.WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());
		// All started intents have been taken, so no row started anything extra, and none closed
		// the home screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
		// Only the row tapped last shows its text selected.
		shadowOf(Looper.getMainLooper()).idle();
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Counts selected labels across every visible row: exactly one must be selected, and it
		// must be row 1.
		int selected = 0;
		for (int i = 0; i < menu.getChildCount(); i++) {
			selected += menu.getChildAt(i).findViewById(R.id.right_list_text).isSelected() ? 1 : 0;
		}
		assertEquals(1, selected);
		assertTrue(menu.getChildAt(1).findViewById(R.id.right_list_text).isSelected());
	}

	/** Opens the side menu with the top bar's button; answers its list. */
	private static ListView openMenu(MainActivity main) {
		// The button opens the menu, and idling lets the opening finish before the list is
		// fetched.
		main.findViewById(R.id.infoImg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(R.id.right_listview);
	}

	private static Intent click(MainActivity main, ListView menu, int row) {
		// The row index serves as both position and id, and the intent that the click started is
		// returned, or null if it started none.
		menu.performItemClick(menu.getChildAt(row), row, row);
		return shadowOf(main).getNextStartedActivity();
	}

	private static void waitForToast(final String text) throws Exception {
		// Polls through waitFor until the latest toast matches, because the download ends well
		// after the click returns.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

}
