/*
 * Robolectric tests of the home list's ads against the stub news server. They cover a column ad
 * placed as row 0, a news ad handed to the article screen, and the counting, upload and deletion
 * of ad displays. Static helpers read the fragment's private ad arrays by reflection and poll
 * through AppTest.waitFor. waitForReplies waits until the app's request threads and the loopj pool
 * are idle before a test asserts.
 */
package com.qualaza.reader;

import static com.qualaza.reader.HomeTest.field;
import static com.qualaza.reader.HomeTest.list;
import static com.qualaza.reader.HomeTest.openHome;
import static com.qualaza.reader.HomeTest.rows;
import static com.qualaza.reader.HomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.AdShow;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.thread.DoGetThread;
import com.qualaza.reader.thread.SaveAdvertiesThread;
import com.qualaza.reader.ui.ArticleLink;
import com.qualaza.reader.ui.Content;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.utils.ReaderHttpClient;
import com.qualaza.reader.widget.RefreshListView1;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {

	/** Waits until the fragment has the first tab's ad of the given array (arrColumnAd, arrNewsAd). */
	public static NewsAd waitForAd(MainActivity main, final String array) throws Exception {
		// waitFor catches no exceptions, so the array must already exist with a first slot; only a
		// null entry there is retried.
		final Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		return waitFor(new Callable<NewsAd>() {
			public NewsAd call() throws Exception {
				return ((NewsAd[]) field(fragment, array))[0];
			}
		});
	}

	/** How many displays of the ad the adshow table holds. */
	static int shown(String adId) {
		int n = 0;
		// Adds up showNum over every matching AdShow from fuzzyQuery, so several rows for one ad
		// are summed.
		for (AdShow show : new DBManager(RuntimeEnvironment.getApplication()).fuzzyQuery()) {
			if (adId.equals(show.getAdId())) {
				n += show.getShowNum();
			}
		}
		return n;
	}

	@Test
	public void columnAdIsRowZeroOpensItsLinkAndItsDisplaysAreSentThenDeleted() throws Exception {
		final MainActivity main = openHome().get();
		waitForAd(main, "arrColumnAd");
		// A pull puts the column ad on top, so the test waits for row 0 to be an ad before
		// checking that the first news item moved to index 1.
		HomeTest.pull(list(main));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(main).getCount() > 0 && ((News) rows(main).getItem(0)).isAdNew();
			}
		});
		assertEquals("http://cdn.example/ad/column_7101.png", ((News) rows(main).getItem(0)).getPhoto());
		assertEquals(1, titles(main).indexOf("央行发布季度报告"));

		rows(main).getView(0, null, list(main)).findViewById(R.id.first_image).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleLink.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.news.example/promo?id=7101", link.getStringExtra("link"));

		// The displays counted so far go to adViewStat when the next list is set up, then are deleted.
		final int displays = shown("7101");
		assertTrue(displays > 0);
		main.findViewById(R.id.tab2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return NewsServer.getAdViews("7101") == displays && shown("7101") == 0;
			}
		});
	}

	@Test
	public void newsAdIsHandedToTheArticle() throws Exception {
		MainActivity main = openHome().get();
		waitForAd(main, "arrNewsAd");
		RefreshListView1 list = list(main);
		// performItemClick uses positions of the header-wrapped adapter, so the header count is
		// added: with one header, row 0 is position 1.
		int position = list.getHeaderViewsCount() + titles(main).indexOf("央行发布季度报告");
		ListAdapter all = list.getAdapter();
		list.performItemClick(all.getView(position, null, list), position, all.getItemId(position));

		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(Content.class.getName(), article.getComponent().getClassName());
		assertEquals("央行发布季度报告", ((News) article.getSerializableExtra("NEWS")).getTitle());
		assertEquals("8101", ((NewsAd) article.getSerializableExtra("newsAd")).getId());
	}

	/** Waits until the list, ad and upload requests made so far are answered and handled. */
	private static void waitForReplies() throws Exception {
		// Reflection reaches ReaderHttpClient's private static client, then its threadPool field,
		// read from the client's own class.
		Field client = ReaderHttpClient.class.getDeclaredField("client");
		client.setAccessible(true);
		final ThreadPoolExecutor loopj = (ThreadPoolExecutor) field(client.get(null), "threadPool");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A live DoGetThread or SaveAdvertiesThread means a reply is still pending; after
				// that, the pool must have no running and no queued task.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t instanceof DoGetThread || t instanceof SaveAdvertiesThread) {
						return false;
					}
				}
				return loopj.getActiveCount() == 0 && loopj.getQueue().isEmpty();
			}
		});
		// A last idle runs the handlers that the final replies posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adsStayWithTheTabAndChildAskedForAndDisplaysAreSentOnce() throws Exception {
		final MainActivity main = openHome().get();
		Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		waitForAd(main, "arrColumnAd");
		HomeTest.pull(list(main));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(main).getCount() > 0 && ((News) rows(main).getItem(0)).isAdNew();
			}
		});
		// Settling every request first fixes the display count that the tab round trip below must
		// upload exactly once.
		waitForReplies();
		int displays = shown("7101");
		// Back on the first tab before 财经's news ad and the upload's reply come.
		main.findViewById(R.id.tab2).performClick();
		main.findViewById(R.id.tab1).performClick();
		waitForReplies();
		// The quick tab 2 and tab 1 round trip must not send the displays twice. Each tab keeps
		// its own news ad slot: index 0 for the first tab, index 1 for 财经.
		assertEquals(displays, NewsServer.getAdViews("7101"));
		assertEquals("8201", ((NewsAd[]) field(fragment, "arrNewsAd"))[1].getId());
		assertEquals("8101", ((NewsAd[]) field(fragment, "arrNewsAd"))[0].getId());

		// 财经's third child shown: the first tab's column ad is still its own child's.
		main.findViewById(R.id.tab2).performClick();
		waitForReplies();
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
		// After the third child of 财经 has loaded, going back to tab 1 must still show that tab's
		// own column ad image in row 0.
		waitForReplies();
		main.findViewById(R.id.tab1).performClick();
		assertEquals("http://cdn.example/ad/column_7101.png", ((News) rows(main).getItem(0)).getPhoto());
	}
}
