/*
 * Checks the launch screen's startup path. Start reads or downloads the app config and first news
 * list, may offer an update and may show a cached opening ad. It then starts MainActivity with the
 * categories and news list as extras and finishes. Tests drive it with launch and nextStarted, and
 * they steer the stub server's config date, version code and availability. They also seed
 * preferences and cached files between launches to choose which branch the next start takes.
 * Cached files and preferences written in a test persist across the several launches in that test.
 */
package com.qualaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.qualaza.reader.object.CategoryList;
import com.qualaza.reader.object.NewsList;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.ui.Start;
import com.qualaza.reader.utils.Configuration;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.utils.Util;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/**
	 * Files and preferences go through the application context, so the test reads and seeds the
	 * same storage that Start uses.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final FileIOUtil files = new FileIOUtil(app);
	private final PreferenceUtil prefs = new PreferenceUtil(app);

	/** Starts the launcher and returns the intent it opens the home screen with. */
	static Intent launch() throws Exception {
		return nextStarted(Robolectric.buildActivity(Start.class).setup().get());
	}

	/**
	 * Polls through waitFor until the activity has started something, because Start opens the home
	 * screen only after its loading completes.
	 */
	static Intent nextStarted(final Activity activity) throws Exception {
		return waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	private static String firstCatName(Intent home) {
		// Reads the first category's name from the CATEGORYS extra, which tells a home screen
		// built from the cached config apart from one built from the downloaded config.
		return ((CategoryList) home.getSerializableExtra("CATEGORYS")).getCategorys().get(0).getCatName();
	}

	/** Marks the cached config, so a home screen built from it can be told from one built from the server's. */
	private void markCachedConfig() {
		// Rewrites the cached config file in place, changing the name the first category has, so a
		// later home screen built from the cache shows the changed name.
		files.saveFile("app_config", files.loadLocalFile("app_config").replace("要闻", "缓存要闻"));
	}

	@Test
	public void firstRunDownloadsConfigAndOpensHome() throws Exception {
		final Start start = Robolectric.buildActivity(Start.class).setup().get();
		// The first run has no cache, so Start downloads everything and hands the home screen five
		// categories and the first list.
		Intent home = nextStarted(start);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(5, ((CategoryList) home.getSerializableExtra("CATEGORYS")).getCategorys().size());
		NewsList list = (NewsList) home.getSerializableExtra("NEWSLIST");
		assertEquals("央行发布季度报告", list.getNewsList().get(0).getTitle());
		// Start finishes itself once the home screen has been started.
		assertTrue(start.isFinishing());
		// The config and the first child's list (…/list/101.json) are cached.
		assertTrue(files.loadLocalFile(app.getString(R.string.app_config_file_name)).contains("categorys"));
		// The list is cached under list plus the category id, here list101.
		assertTrue(files.loadLocalFile("list101").contains("央行发布季度报告"));
	}

	@Test
	public void laterRunReadsCachedConfigUntilTheServersIsNewer() throws Exception {
		launch();
		// The second launch reads the cached config, as the changed name shows.
		markCachedConfig();
		assertEquals("缓存要闻", firstCatName(launch()));

		// A server config dated a minute ahead is newer than the cache, so the next launch
		// downloads it and the original name returns.
		NewsServer.setConfigLastModified(System.currentTimeMillis() + 60000);
		assertEquals("要闻", firstCatName(launch()));
	}

	@Test
	public void raisedVersionCodeDownloadsConfigAgain() throws Exception {
		launch();
		markCachedConfig();
		// A saved new_version one below the running version makes the next start download the
		// config again instead of using the changed cache.
		prefs.savePreferenceInt(app.getString(R.string.new_version), Util.getVersion(app) - 1);
		assertEquals("要闻", firstCatName(launch()));
	}

	@Test
	public void everyTwoDaysAHigherVersionIsOffered() throws Exception {
		launch();
		launch();
		assertEquals(0, requests("/reader/versionInfo.json"));
		String checked = app.getString(R.string.check_update_key);
		// 3 * 24 * 3600 * 1000 = 259,200,000 ms, which is past the two-day gap, so a start with
		// this stored time checks the version.
		long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;

		// Two days on, not higher: straight on to the home screen.
		prefs.savePreferenceLong(checked, threeDaysAgo);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The count goes from 0 to 1: only the start with the old check time asked the server.
		assertEquals(1, requests("/reader/versionInfo.json"));

		// Higher: the dialog; cancel goes on.
		NewsServer.setVersionCode(Util.getVersion(app) + 1);
		prefs.savePreferenceLong(checked, threeDaysAgo);
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		AlertDialog dialog = waitForDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("优化阅读体验\n修复若干问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());

		// Download opens the URL.
		prefs.savePreferenceLong(checked, threeDaysAgo);
		start = Robolectric.buildActivity(Start.class).setup().get();
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive click's work runs on the main thread, so the looper is idled before the
		// started intent is read. Start also finishes.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.reader.example/download/reader.apk", view.getDataString());
		assertTrue(start.isFinishing());
	}

	private static AlertDialog waitForDialog() throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Returns null for an absent or dismissed dialog, so a dialog left over from
				// earlier never counts as found.
				return d != null && d.isShowing() ? d : null;
			}
		});
	}

	/** A first run into the home screen, which saves the opening ad and downloads its image to the SD card. */
	private static File openingAdImage() throws Exception {
		// The home screen built from the launch intent saves the ad and fetches its image, and the
		// test waits until the file exists at the ad path.
		Robolectric.buildActivity(MainActivity.class, launch()).setup();
		final File image = new File(Configuration.AD_PATH + "opening_9001_160.png");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.isFile();
			}
		});
		return image;
	}

	@Test
	public void openingAdSavedByHomeIsShownAndCountedOnNextStart() throws Exception {
		openingAdImage();
		// The saved ad list mentions ad 9001.
		assertTrue(files.loadLocalFile(app.getString(R.string.opening_ad_file_name)).contains("9001"));

		final Start start = Robolectric.buildActivity(Start.class).setup().get();
		ImageView ad = (ImageView) start.findViewById(R.id.ad_start);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertNotNull(ad.getDrawable());
		// Showing the ad records one display for 9001.
		assertEquals(1, AdsTest.shown("9001"));
		// The config is loaded half a second into the ad; the home screen opens when the ad's 2 seconds are over,
		// and the main thread is not held meanwhile.
		assertNull(shadowOf(start).getNextStartedActivity());
		// After 500 ms of looper time, nothing has been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(start).getNextStartedActivity());
		Intent home = waitFor(new Callable<Intent>() {
			public Intent call() {
				// Each poll advances the looper clock by 100 ms, so the rest of the ad's time
				// passes while waiting.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return shadowOf(start).getNextStartedActivity();
			}
		});
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void openingAdWhoseImageIsMissingIsSkipped() throws Exception {
		// With the image deleted, the ad view is hidden and startup goes straight on to the home
		// screen.
		openingAdImage().delete();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		assertEquals(View.GONE, start.findViewById(R.id.ad_start).getVisibility());
	}

	@Test
	public void serverAnsweringNothingToastsAndCloses() throws Exception {
		// With the server stopped, the config request gets no answer: Start shows the failure
		// toast, finishes and starts nothing.
		NewsServer.stop();
		final Start start = Robolectric.buildActivity(Start.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return start.isFinishing();
			}
		});
		assertEquals("连接到服务器失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
