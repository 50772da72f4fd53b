/*
 * Robolectric tests of the tag list screen SubHeadActivity, run against the stub NewsServer. Each
 * test builds the screen from a tag-button intent and waits for rows. It then pages with the
 * footer, pulls to refresh, or goes offline. The helpers all treat the list as a
 * HeaderViewListAdapter whose wrapped adapter holds only the news rows, so counts and item lookups
 * skip the header and footer. last() reads the newest request the server recorded, which is how a
 * test checks the page number that was asked for.
 */
package com.qualaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.reader.object.News;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.ui.Content;
import com.qualaza.reader.ui.SubHeadActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tag list (SubHeadActivity), opened by a home row's tag button. */
@RunWith(RobolectricTestRunner.class)
public class TagListTest extends AppTest {

	@Test
	public void tagButtonListsTheTagPagesOnAndOpensAnItem() throws Exception {
		Intent intent = HomeIntents.clickTag(HomeIntents.main(HomeIntents.fromStart()), "宏观经济");
		SubHeadActivity sub = Robolectric.buildActivity(SubHeadActivity.class, intent).setup().get();
		ListView list = (ListView) sub.findViewById(R.id.subListView);
		// The first page of this tag holds 20 rows; the count leaves out the header and the
		// load-more footer.
		waitForItems(list, 20);
		assertEquals("宏观经济", ((TextView) sub.findViewById(R.id.subHead_title)).getText().toString());
		assertEquals("央行发布季度报告", item(list, 0).getTitle());
		assertEquals(1, list.getFooterViewsCount());

		clickFooter(list);
		// The second page adds a single row, taking 20 to 21, so the next footer click asks for
		// page 3.
		waitForItems(list, 21);
		clickFooter(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "暂无更多内容".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With nothing left to load, the footer is taken off the list, and the last request was
		// for page 3.
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(last(NewsServer.getRequests()).endsWith("&page=3"));

		// Position 1 is the first news row behind the one header view, which is why the started
		// Content carries the first item's title.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent content = shadowOf(sub).getNextStartedActivity();
		assertEquals(Content.class.getName(), content.getComponent().getClassName());
		assertEquals("央行发布季度报告", ((News) content.getSerializableExtra("NEWS")).getTitle());
		assertEquals("http://app.reader.example/article", content.getStringExtra("articleBaseUrl"));
	}

	@Test
	public void pullToRefreshStartsPagingAgain() throws Exception {
		// A finger on the screen: the list is in touch mode, as on a device.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		SubHeadActivity sub = open(tagIntent("宏观经济"));
		final ListView list = (ListView) sub.findViewById(R.id.subListView);
		waitForItems(list, 20);
		clickFooter(list);
		waitForItems(list, 21);

		long t = SystemClock.uptimeMillis();
		// A drag straight down by 3000 pixels from the top, sent as down, move and up events, is
		// what the list takes as a pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 3000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 3000, 0));
		// The saved first page shows at once; the server's copy then replaces it.
		final ListAdapter saved = list.getAdapter();
		// The wait is on the adapter's identity rather than its count, since the saved page and
		// the server's page both hold 20 rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != saved;
			}
		});
		waitForItems(list, 20);
		clickFooter(list);
		waitForItems(list, 21);
		// Before the pull, the next page would have been 3; asking for page 2 again shows that the
		// refresh reset the page counter.
		assertTrue(last(NewsServer.getRequests()).endsWith("&page=2"));
	}

	@Test
	public void aTagWithoutItemsShowsTheToast() throws Exception {
		SubHeadActivity sub = open(tagIntent("没有这个标签"));
		waitFor(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		// An unknown tag ends in this toast rather than in an empty list: no adapter is ever set.
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) sub.findViewById(R.id.subListView)).getAdapter());
	}

	@Test
	public void offlineTheTagListComesFromTheLastReply() throws Exception {
		Intent intent = tagIntent("资本市场");
		SubHeadActivity online = open(intent);
		ListView onlineList = (ListView) online.findViewById(R.id.subListView);
		waitForItems(onlineList, 9);
		ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is what the app sees as offline; the request count is taken
		// afterwards, so any request made while offline would change it.
		shadowOf(cm).setActiveNetworkInfo(null);
		int requests = NewsServer.getRequests().size();

		// There is no wait here: offline, the saved reply fills the list during setup itself.
		ListView list = (ListView) open(intent).findViewById(R.id.subListView);
		assertEquals(9, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(item(onlineList, 0).getTitle(), item(list, 0).getTitle());
		assertEquals(requests, NewsServer.getRequests().size());

		// Online, the saved copy shows at once, before the reply (here none: the server is down).
		shadowOf(cm).setActiveNetworkInfo(network);
		NewsServer.stop();
		// With the server stopped the live request fails, so the nine rows can only come from the
		// saved copy.
		list = (ListView) open(intent).findViewById(R.id.subListView);
		assertEquals(9, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	private static SubHeadActivity open(Intent intent) {
		return Robolectric.buildActivity(SubHeadActivity.class, intent).setup().get();
	}

	/** The tag button's intent from a home screen built with Start's extras, for another tag. */
	private static Intent tagIntent(String tag) throws Exception {
		return HomeIntents.clickTag(HomeIntents.main(HomeIntents.fromConfig()), "宏观经济").putExtra("Head", tag);
	}

	private static void waitForItems(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null before the first reply; the count must match exactly, so a
				// list that has grown past it keeps the wait going.
				return list.getAdapter() != null
						&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count;
			}
		});
	}

	private static News item(ListView list, int i) {
		return (News) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	private static void clickFooter(ListView list) {
		// The footer sits at the adapter's last position, and HeaderViewListAdapter.getView
		// returns the footer view itself there, so clicking it runs the footer's own click
		// listener.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	private static String last(List<String> requests) {
		return requests.get(requests.size() - 1);
	}
}
