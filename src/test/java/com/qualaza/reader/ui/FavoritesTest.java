/*
 * Robolectric tests for favoriting an article on the Content screen and for managing saved
 * favorites in the Favorites activity. Articles are opened through ContentTest helpers and
 * favorited with the collect button. DBManager.getFavoritesCount(10101, 101) checks what was
 * stored. Favorites is started with comment URLs on the stub server, and its edit mode is driven
 * through menu item 1, the row and select-all checkboxes, and a confirm dialog before deletion.
 */
package com.qualaza.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.reader.AppTest;
import com.qualaza.reader.R;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.stubserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTest {

	@Before
	public void freshProcess() {
		// Favorites keeps its list in a static field that outlives one activity in the same JVM.
		// Clearing it here stops a test from seeing rows left by an earlier one.
		Favorites.newsList = null;
	}

	static int collectIcon(Content content) {
		// Reads, through the Robolectric shadow, the resource id the button's drawable was built
		// from. This tells the favorited icon apart from the plain selector.
		return shadowOf(((ImageView) content.findViewById(R.id.collectBt)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void collectButtonAddsAndRemovesTheFavorite() throws Exception {
		// The article opened here is the one the database counts under 10101 and 101.
		Content content = ContentTest.open(ContentTest.fromList(0, 101, 0));
		DBManager db = new DBManager(content);
		content.findViewById(R.id.collectBt).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getFavoritesCount(10101, 101));
		assertEquals(R.drawable.articles_bottom_fav_collect, collectIcon(content));
		// A second click on the same screen undoes the first. The count drops back to 0 and the
		// icon returns to collect_selector.
		content.findViewById(R.id.collectBt).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getFavoritesCount(10101, 101));
		assertEquals(R.drawable.collect_selector, collectIcon(content));
	}

	static Favorites openFavorites() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Favorites.class);
		intent.putExtra("get_comment_url", ContentTest.APP + "/comment/get");
		intent.putExtra("pub_comment_url", ContentTest.APP + "/comment/pub");
		// setup() runs create, start and resume, so the list is already filled from the database
		// when this returns.
		return Robolectric.buildActivity(Favorites.class, intent).setup().get();
	}

	static String title(ListView list, int row) {
		// getChildAt works on laid-out child views, so this reads only rows already drawn, with
		// row 0 being the first visible one.
		return ((TextView) list.getChildAt(row).findViewById(R.id.newsTitle)).getText().toString();
	}

	@Test
	public void favoritesOpenStoredArticleAndDeleteChosenOnes() throws Exception {
		for (int row = 0; row < 2; row++) {
			ContentTest.open(ContentTest.fromList(0, 101, row)).findViewById(R.id.collectBt).performClick();
		}
		Favorites favorites = openFavorites();
		ListView list = (ListView) favorites.findViewById(R.id.favorites_ListView);
		assertEquals(2, list.getCount());
		assertEquals("统计局发布季度报告", title(list, 0));

		// Requests are counted from here, so the check on opening a favorite looks only at calls
		// made after this point.
		int requests = NewsServer.getRequests().size();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(favorites).getNextStartedActivity();
		assertEquals("yes", intent.getStringExtra("favorite"));
		Content content = ContentTest.open(intent);
		assertTrue(ContentTest.page(content).getLastLoadDataWithBaseURL().data.contains("<h1 class=\"news_title\">央行发布季度报告</h1>"));
		// Opening a favorite must fetch no /article/ page; the title checked above comes from the
		// stored copy.
		assertFalse(NewsServer.getRequests().subList(requests, NewsServer.getRequests().size()).toString().contains("/article/"));
		content.finish();

		// Menu item 1 enters edit mode: it shows the action bar and a checkbox on every row.
		shadowOf(favorites).clickMenuItem(1);
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.actionLinearLayout).getVisibility());
		// The checkboxes appear only after the list redraws, which needs the main looper to run
		// its queued work.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.checkbox);
		assertEquals(View.VISIBLE, box.getVisibility());
		CheckBox all = (CheckBox) favorites.findViewById(R.id.selectAllCheckBox);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Checking one of two rows must not tick select-all.
		assertTrue(box.isChecked() && !all.isChecked());
		all.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		// Unticking row 0 after select-all clears select-all and leaves only row 1 checked.
		// Deleting therefore removes row 1, which holds the 10101/101 article: the surviving title
		// and the zero count show this.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(all.isChecked());

		favorites.findViewById(R.id.deleteBt).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals("统计局发布季度报告", title(list, 0));
		assertEquals(0, new DBManager(favorites).getFavoritesCount(10101, 101));
		// A finished delete also leaves edit mode, hiding the action bar again.
		assertEquals(View.GONE, favorites.findViewById(R.id.actionLinearLayout).getVisibility());
	}

	@Test
	public void deleteNeedsAFavoriteAndAChoice() throws Exception {
		Favorites empty = openFavorites();
		// With nothing stored, menu item 1 gives only this toast.
		shadowOf(empty).clickMenuItem(1);
		assertEquals("收藏夹为空，不能删除", ShadowToast.getTextOfLatestToast());

		ContentTest.open(ContentTest.fromList(0, 101, 0)).findViewById(R.id.collectBt).performClick();
		Favorites favorites = openFavorites();
		shadowOf(favorites).clickMenuItem(1);
		// With edit mode open but no row checked, delete shows a toast and no confirm dialog, and
		// the stored favorite stays.
		favorites.findViewById(R.id.deleteBt).performClick();
		assertEquals("没有选择任何选项，不能进行删除操作", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, new DBManager(favorites).getFavoritesCount(10101, 101));
	}
}
