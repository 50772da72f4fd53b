package com.qualaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualaza.reader.object.NewsList;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.ui.Start;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void firstRunDownloadsConfigAndOpensHome() throws Exception {
		final Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertNotNull(start.findViewById(R.id.ad_start));
		Intent home = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(start).getNextStartedActivity();
			}
		});
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		NewsList list = (NewsList) home.getSerializableExtra("NEWSLIST");
		assertEquals("央行发布季度报告", list.getNewsList().get(0).getTitle());
	}
}
