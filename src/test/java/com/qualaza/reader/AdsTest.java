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
import android.widget.ListAdapter;

import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.AdShow;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.ui.ArticleLink;
import com.qualaza.reader.ui.Content;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.widget.RefreshListView1;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {

	/** Waits until the fragment has the first tab's ad of the given array (arrColumnAd, arrNewsAd). */
	public static NewsAd waitForAd(MainActivity main, final String array) throws Exception {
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
		int position = list.getHeaderViewsCount() + titles(main).indexOf("央行发布季度报告");
		ListAdapter all = list.getAdapter();
		list.performItemClick(all.getView(position, null, list), position, all.getItemId(position));

		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(Content.class.getName(), article.getComponent().getClassName());
		assertEquals("央行发布季度报告", ((News) article.getSerializableExtra("NEWS")).getTitle());
		assertEquals("8101", ((NewsAd) article.getSerializableExtra("newsAd")).getId());
	}
}
