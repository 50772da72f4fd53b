package com.qualaza.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualaza.reader.stubserver.NewsServer;

import java.util.concurrent.Callable;

import org.junit.Before;

/**
 * Base of the app's tests: the news server of stubs/ runs and is reset, and the app's worker
 * threads (DoGetThread, loopj) are waited for while the main looper is idled.
 */
public abstract class AppTest {

	@Before
	public void startServer() {
		NewsServer.start();
		NewsServer.reset();
	}

	/** Idles the main looper until the value is not null (or true), for at most 15 seconds. */
	public static <T> T waitFor(Callable<T> value) throws Exception {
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
