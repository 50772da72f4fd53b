/*
 * Robolectric tests of the home screen: tabs and sub-categories, cached and refreshed lists,
 * pull-to-refresh and load-more, read coloring, the side menu and the exit dialog. openHome starts
 * MainActivity with the launch intent and waits for the first list. list, rows and titles reach
 * the fragment's private listView and its unwrapped adapter, so assertions use data positions
 * without the header. pull feeds RefreshListView1 a synthetic drag.
 */
package com.qualaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.News;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.widget.RefreshListView1;
import com.qualaza.reader.widget.SlidingMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The home screen, opened with the intent the launcher puts together, once its first list shows. */
	static ActivityController<MainActivity> openHome() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, StartTest.launch()).setup();
		waitForRow(home.get(), "央行发布季度报告");
		return home;
	}

	/** A private field of the app's object (the fragment's list, its ads). */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not in a superclass.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The list of the page the home screen shows. */
	static RefreshListView1 list(MainActivity main) throws Exception {
		return (RefreshListView1) field(main.getSupportFragmentManager().findFragmentById(R.id.main_frame), "listView");
	}

	static ListAdapter rows(MainActivity main) throws Exception {
		// Unwrapping drops the header and footer, so index 0 is the first news row.
		return ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
	}

	public static List<String> titles(MainActivity main) throws Exception {
		List<String> titles = new ArrayList<String>();
		ListAdapter rows = rows(main);
		for (int i = 0; i < rows.getCount(); i++) {
			// Every row is cast to News; ad rows are News as well.
			titles.add(((News) rows.getItem(i)).getTitle());
		}
		return titles;
	}

	static void waitForRow(final MainActivity main, final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return titles(main).contains(title);
			}
		});
	}

	/** Pulls the list down far past its header and lets go. */
	static void pull(RefreshListView1 list) {
		// Trace: the down at y 10, with the list at its top, records startY = 10. The move to 900
		// gives an offset of (900 - 10) / 3 = 296, which arms the refresh for any header up to 296
		// pixels tall. The up then calls onRefresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tabsSubCategoriesAndPagesLoadTheirLists() throws Exception {
		MainActivity main = openHome().get();
		RadioGroup sub = (RadioGroup) main.findViewById(R.id.subHead_content);
		assertEquals(4, sub.getChildCount());

		main.findViewById(R.id.tab2).performClick();
		waitForRow(main, "一季度GDP同比增长");
		assertEquals("金融", ((RadioButton) sub.getChildAt(1)).getText().toString());
		sub.getChildAt(1).performClick();
		waitForRow(main, "银行间利率小幅波动");
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
		waitForRow(main, "新能源汽车产能扩张");

		// Back on the first tab within ten minutes: its cached file, no request.
		int asked = requests("/list/101.json");
		main.findViewById(R.id.tab1).performClick();
		assertTrue(titles(main).contains("央行发布季度报告"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, requests("/list/101.json"));
		// The second tab comes back on the child it showed last.
		main.findViewById(R.id.tab2).performClick();
		assertTrue(titles(main).contains("新能源汽车产能扩张"));

		// Ten minutes on, the first tab's list is fetched again.
		List<Category> cats = (List<Category>) field(main.getSupportFragmentManager().findFragmentById(R.id.main_frame), "categorys");
		// Putting the last update ten minutes and one second back moves the list past the
		// ten-minute window, so the next visit to the tab requests it again.
		cats.get(0).getChildCateList().get(0).setNewsListLastUpdateTime(System.currentTimeMillis() - 10 * 60 * 1000 - 1000);
		main.findViewById(R.id.tab1).performClick();
		waitForRow(main, "央行发布季度报告");
		assertEquals(asked + 1, requests("/list/101.json"));
	}

	@Test
	public void aTabWithoutAFreshListShowsItsCachedCopyFirst() throws Exception {
		MainActivity main = openHome().get();
		// The cache file is written before the tab opens. The assertion right after the click,
		// with no waiting, needs the cached rows to appear during the click itself, before the
		// server list replaces them.
		new FileIOUtil(app).saveFile("list201", "{\"catname\":\"宏观\",\"list\":[{\"id\":20199,\"catid\":201,"
				+ "\"title\":\"昨日缓存的新闻\",\"author\":\"陈静\",\"inputtime\":\"2013-06-17 08:00\",\"api\":\"20199.json\"}]}");
		main.findViewById(R.id.tab2).performClick();
		assertEquals("昨日缓存的新闻", titles(main).get(0));
		waitForRow(main, "一季度GDP同比增长");
		assertFalse(titles(main).contains("昨日缓存的新闻"));
	}

	@Test
	public void pullRefreshesAndLoadMoreAppendsUntilAnEmptyPage() throws Exception {
		final MainActivity main = openHome().get();
		final int asked = requests("/list/101.json");
		pull(list(main));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return requests("/list/101.json") > asked && titles(main).contains("央行发布季度报告");
			}
		});

		final RefreshListView1 list = list(main);
		ListAdapter all = list.getAdapter();
		// The last position of the full adapter is the footer; clicking it runs loadMore and asks
		// for page 2.
		all.getView(all.getCount() - 1, null, list).performClick();
		waitForRow(main, "商务部推出新举措");
		assertEquals(1, requests("/list/101.json?page=2"));
		// A non-empty page keeps the footer attached.
		assertEquals(1, list.getFooterViewsCount());

		// Read again so getCount includes the rows page 2 added and the last position is the
		// footer once more.
		all = list.getAdapter();
		all.getView(all.getCount() - 1, null, list).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		// Page 3 is empty, so the footer is removed and a toast says there is nothing more.
		assertEquals(1, requests("/list/101.json?page=3"));
		assertEquals("暂无更多内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readItemsShowInTheReadColour() throws Exception {
		ActivityController<MainActivity> home = openHome();
		MainActivity main = home.get();
		int read = titles(main).indexOf("央行发布季度报告");
		new DBManager(app).saveIsReaded((News) rows(main).getItem(read), 0);
		// The pause and resume cycle lets the saved read flag show: the read row gets one color
		// and the next, unread row another.
		home.pause().resume();
		assertEquals(0xff999999, titleColour(main, read));
		assertEquals(0xff222222, titleColour(main, read + 1));
	}

	private static int titleColour(MainActivity main, int row) throws Exception {
		View view = rows(main).getView(row, null, list(main));
		return ((TextView) view.findViewById(R.id.newsTitle)).getCurrentTextColor();
	}

	@Test
	public void infoButtonOpensTheSideMenuAndBackClosesIt() throws Exception {
		MainActivity main = openHome().get();
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slidingMenu);
		main.findViewById(R.id.infoImg).performClick();
		assertTrue(menu.isShowRightView());
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_frame).getVisibility());
		back(main);
		assertFalse(menu.isShowRightView());
		// Back with the menu open only closes it; no exit dialog is created.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitAsksAndDeletesOfflineNewsTheCachedListsNoLongerHold() throws Exception {
		MainActivity main = openHome().get();
		main.findViewById(R.id.tab4).performClick();
		waitForRow(main, "早间快讯：A股高开");
		DBManager db = new DBManager(app);
		// kept is a row of the current list, while old, id 40199, is in no list; both are saved
		// under 3.
		News kept = (News) rows(main).getItem(0);
		News old = new News();
		old.setNewsId(40199);
		old.setCatId(401);
		db.saveNews(kept, 3);
		db.saveNews(old, 3);
		// The last category, 专题, is no tab, but its saved list rules its offline news too.
		new FileIOUtil(app).saveFile("list501", "{\"catname\":\"专题\",\"list\":[{\"id\":50101,\"catid\":501,"
				+ "\"title\":\"专题：城镇化之路\",\"author\":\"陈静\",\"inputtime\":\"2013-06-17 08:00\",\"api\":\"50101.json\"}]}");
		// old is also saved under 4, and list501 holds only 50101, so old is in no cached list
		// there either.
		db.saveNews(old, 4);

		back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出本程序吗？", shadowOf(dialog).getMessage().toString());
		// Declining leaves the activity running and deletes nothing: both entries under 3 remain.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertEquals(2, db.getOfflineNewsList(3).size());

		back(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// Accepting finishes the activity and keeps only offline news that a cached list still
		// holds: kept survives under 3 and nothing is left under 4.
		List<News> offline = db.getOfflineNewsList(3);
		assertEquals(1, offline.size());
		assertEquals(kept.getNewsId(), offline.get(0).getNewsId());
		assertEquals(0, db.getOfflineNewsList(4).size());
	}
}
