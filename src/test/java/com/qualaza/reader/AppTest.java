/*
 * Base class that gives each Robolectric test a freshly reset stub news server and an empty,
 * mounted SD card, both set up in @Before methods. Static helpers count server requests and poll a
 * condition while idling the main looper; that is how tests wait for the app's worker threads.
 */
package com.qualaza.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.qualaza.reader.stubserver.NewsServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Base of the app's tests: the news server of stubs/ runs and is reset, and the app's worker
 * threads (DoGetThread, loopj) are waited for while the main looper is idled.
 */
public abstract class AppTest {

	/** The phone's SD card: one folder for the whole run, since the app keeps its paths in static fields. */
	private static final File SD_CARD = new File("target/sdcard").getAbsoluteFile();

	@Before
	public void startServer() {
		NewsServer.start();
		NewsServer.reset();
	}

	/** A mounted, empty SD card before each test. */
	@Before
	public void mountSdCard() {
		// Deleting and then recreating gives each test an empty card at the same absolute path.
		deleteAll(SD_CARD);
		SD_CARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SD_CARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Depth-first: children are deleted before their folder, since a non-empty directory cannot be
	 * deleted; a missing file just makes delete return false.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** How many requests the news server got whose path and query end with the given text. */
	public static int requests(String path) {
		int n = 0;
		for (String r : NewsServer.getRequests()) {
			// Suffix match: "/list/101.json" does not count "/list/101.json?page=2", so pages are
			// counted separately.
			if (r.endsWith(path)) {
				n++;
			}
		}
		return n;
	}

	/** Idles the main looper until the value is not null (or true), for at most 15 seconds. */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		// 300 rounds of 50 ms make the 15 seconds. The looper is idled before each check so posted
		// results are seen, and Boolean.FALSE counts as not ready, like null.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
