/*
 * Exercises the Settings screen row by row against the stub news server, the app database and
 * Robolectric's shadowed package manager, dialogs and toasts. Each test builds Settings fresh and
 * clicks a row. It then either reads a toast or AlertDialog and presses its button, or reads the
 * intent Settings started; for sharing, it builds that intent's ShareManage activity. Results that
 * arrive after the click returns are awaited through waitFor and waitForToast, while main-thread
 * work is flushed by idling the looper after each click.
 */
package com.qualaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.News;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.ui.Settings;
import com.qualaza.reader.ui.ShareManage;
import com.qualaza.reader.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (opened from the side menu, which puts no extras) and its ShareManage screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	@Test
	public void clearCacheAsksThenEmptiesTheCacheAndTheOfflineNews() throws Exception {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		// Idling lets the cache size measured at startup reach the cache line before it is read.
		// With nothing cached, the line shows 0B.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前缓存为: 0B", cacheLine(settings));
		// With a zero cache, the clear row only shows a toast and never opens the confirmation
		// dialog.
		settings.findViewById(R.id.clear_cache).performClick();
		assertEquals("当前没有缓存数据...", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A page cached in the cache folder, two offline articles, one of them a favorite.
		FileOutputStream out = new FileOutputStream(new File(settings.getCacheDir(), "page.cache"));
		// The file holds 2048 zero bytes, so the size shown later is 2048 / 1024 = 2.00KB.
		out.write(new byte[2048]);
		out.close();
		DBManager db = new DBManager(settings);
		// Both articles are stored under category 101 with the same last argument 0 that the
		// lookups below use, and only 10102 is also a favorite.
		db.saveNews(news(10101), 0);
		db.saveNews(news(10102), 0);
		db.add2Favorites(news(10102), 0);
		// The system measures the cache when the screen comes back.
		PackageStats stats = new PackageStats(settings.getPackageName());
		// Robolectric's package manager reports whatever stats are registered with addPackage, so
		// cacheSize is set to the file's real length, 2048.
		stats.cacheSize = new File(settings.getCacheDir(), "page.cache").length();
		PackageManager pm = settings.getPackageManager();
		shadowOf(pm).addPackage(pm.getPackageInfo(settings.getPackageName(), 0), stats);
		// Pausing and resuming makes Settings measure the cache again, and it picks up the
		// registered stats.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前缓存为: 2.00KB", cacheLine(settings));

		settings.findViewById(R.id.clear_cache).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除缓存?", shadowOf(dialog).getMessage().toString());
		// Confirming empties the cache folder and drops the non-favorite offline article 10101,
		// while the favorite 10102 survives.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, settings.getCacheDir().list().length);
		assertNull(db.getNews(10101, 101, 0));
		// The kept copy keeps its description.
		assertEquals("摘要10102", db.getNews(10102, 101, 0).getDescription());
		db.closeDB();
	}

	@Test
	public void feedbackStartsTheMailWithTheDeviceLines() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Feedback wraps an ACTION_SEND mail in a chooser, so the mail is read back from the
		// chooser's EXTRA_INTENT.
		settings.findViewById(R.id.feedback).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@reader.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("新闻阅读器V5.5.3意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body carries the device model, OS release and network lines. They are matched by
		// their exact labels and the newlines around the Build values.
		assertTrue(text.contains("\n设备型号:" + Build.MODEL + "\n系统版本:" + Build.VERSION.RELEASE + "\n使用网络:"));
	}

	@Test
	public void checkUpdateSaysLatestOrOffersTheNewVersion() throws Exception {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// With the server's default version code, the check ends with the up-to-date toast. That
		// toast comes from a request finishing after the click, hence the wait.
		settings.findViewById(R.id.check_update).performClick();
		waitForToast("已经是最新的版本...");

		// With the server down, the request fails and a different toast appears. The server is
		// started again so that the next step can reach it.
		NewsServer.stop();
		settings.findViewById(R.id.check_update).performClick();
		waitForToast("未检测到新的版本...");
		NewsServer.start();

		// A version code of 600 makes the check offer the update dialog, which shows the server's
		// title and release notes.
		NewsServer.setVersionCode(600);
		settings.findViewById(R.id.check_update).performClick();
		AlertDialog dialog = waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		});
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("优化阅读体验\n修复若干问题", shadowOf(dialog).getMessage().toString());
		// Accepting starts an activity with the APK URL as its data and finishes Settings.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://app.reader.example/download/reader.apk",
				shadowOf(settings).getNextStartedActivity().getDataString());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void fontSizeIsSavedWhereContentReadsIt() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The size dialog opens with the current choice checked, and position 2 is checked before
		// anything has been saved.
		settings.findViewById(R.id.fontSize).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		// Choosing position 0 and confirming stores 24 under the preference key fontSize.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(24, (int) new PreferenceUtil(settings).getPreferenceInt("fontSize"));

		settings.findViewById(R.id.fontSize).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reopening the dialog checks position 0, so the checked item follows the saved value.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(3);
		// Picking position 3 and then pressing the negative button discards the pick, so the
		// stored size stays 24.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(24, (int) new PreferenceUtil(settings).getPreferenceInt("fontSize"));
	}

	@Test
	public void shareSettingsShowEachPlatformAndAuthorizeOrCancel() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The share row starts ShareManage. The test builds that activity from the started intent
		// so that it sees whatever extras Settings passed.
		settings.findViewById(R.id.share_set).performClick();
		// Marks TencentWeibo as authorized before ShareManage builds its list, which gives one
		// authorized row and one unauthorized row. The flag is reset in finally so that a failed
		// assertion cannot leave it set.
		Platform.setAuthorizedForTest("TencentWeibo", true);
		try {
			ShareManage manage = Robolectric.buildActivity(ShareManage.class,
					shadowOf(settings).getNextStartedActivity()).setup().get();
			ListView list = (ListView) manage.findViewById(R.id.listview);
			// Row 0 is the unauthorized platform and shows the authorize text, while row 1, the
			// authorized one, shows the cancel-authorization text.
			assertEquals("新浪微博", row(list, 0, R.id.platformName));
			assertEquals("授权", row(list, 0, R.id.status));
			assertEquals("取消授权", row(list, 1, R.id.status));

			// Item clicks pass the row as both position and id. Tapping the unauthorized row
			// starts authorization, which under the test ends with the toast checked next.
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals("取消了授权", ShadowToast.getTextOfLatestToast());

			list.performItemClick(list.getChildAt(1), 1, 1);
			// An authorized row asks for confirmation first. Confirming revokes it, shows a toast
			// and flips the row's status back to the authorize text.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您确定要取消授权吗？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
			assertEquals("授权", row(list, 1, R.id.status));
		} finally {
			Platform.setAuthorizedForTest("TencentWeibo", false);
		}
	}

	private static String cacheLine(Settings settings) {
		return ((TextView) settings.findViewById(R.id.cache_number)).getText().toString();
	}

	/**
	 * getChildAt indexes visible children, so position equals the adapter position only while the
	 * list is scrolled to its top, as it is here.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * Uses a fixed category 101 and an id-suffixed title and description, so a stored article is
	 * found with getNews(id, 101, 0) and its description is the suffix plus the id.
	 */
	private static News news(int id) {
		News news = new News();
		news.setNewsId(id);
		news.setCatId(101);
		news.setTitle("标题" + id);
		news.setContent("<p>正文</p>");
		news.setDescription("摘要" + id);
		return news;
	}

	/**
	 * Polls through waitFor until the newest toast has exactly this text, since toasts from the
	 * server round trip appear after the click returns.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
