/*
 * Helpers that build or catch MainActivity's launch intent and act on the home list for tests.
 * fromStart runs the Start screen and waits for the intent it fires. fromConfig builds an
 * equivalent intent directly from the config and first list, fetched through WebUtils and parsed
 * by JsonHandler, and main starts MainActivity from either one. homeList and clickTag then find
 * the live news list and press a row's tag button.
 */
package com.qualaza.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qualaza.reader.object.CategoryList;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsList;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.ui.Start;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.WebUtils;
import com.qualaza.reader.widget.RefreshListView1;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home screen as the app opens it, for the tests of the tag list and the side menu. */
final class HomeIntents {

	/** Runs Start, as a launch does, until it opens MainActivity; answers that intent. */
	static Intent fromStart() throws Exception {
		final Start start = Robolectric.buildActivity(Start.class).setup().get();
		return AppTest.waitFor(new Callable<Intent>() {
			public Intent call() {
				// getNextStartedActivity consumes the intent, so the first one Start fires is
				// returned and not seen again.
				return shadowOf(start).getNextStartedActivity();
			}
		});
	}

	/** MainActivity's intent with Start's extras, built from the server's config and first list through JsonHandler. */
	static Intent fromConfig() {
		Context app = RuntimeEnvironment.getApplication();
		WebUtils web = new WebUtils(app);
		Intent intent = new Intent(app, MainActivity.class);
		// Fetched synchronously with WebUtils.doGet on the test thread, so the extras are complete
		// before MainActivity is built.
		intent.putExtra("CATEGORYS", new CategoryList(JsonHandler.getCategoryLists(
				web.doGet("http://app.newsreader.example/reader/config/android_5.5.3.json"))));
		intent.putExtra("NEWSLIST", new NewsList(JsonHandler.getNewsList(
				web.doGet("http://app.reader.example/list/101.json"), "content")));
		return intent;
	}

	static MainActivity main(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The home page's news list: the pull-to-refresh list that holds an adapter. */
	static ListView homeList(View view) {
		// Depth-first over the view tree; a RefreshListView1 that has no adapter yet is skipped
		// and the search goes on.
		if (view instanceof RefreshListView1 && ((ListView) view).getAdapter() != null) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = homeList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the tag button of the first home row tagged so, once the list shows; answers the intent it starts. */
	static Intent clickTag(final Activity main, final String tag) throws Exception {
		AppTest.waitFor(new Callable<ListView>() {
			public ListView call() {
				ListView list = homeList(main.getWindow().getDecorView());
				// Indices are those of the full adapter. The header and footer carry null data, so
				// they fail the News check and are skipped.
				for (int row = 0; list != null && row < list.getAdapter().getCount(); row++) {
					Object item = list.getAdapter().getItem(row);
					if (item instanceof News && tag.equals(((News) item).getNewTag())) {
						list.getAdapter().getView(row, null, list).findViewById(R.id.subTitleBt).performClick();
						// Returning the list ends the wait, so the button is clicked exactly once;
						// until a matching row appears the callable returns null and waitFor tries
						// again.
						return list;
					}
				}
				return null;
			}
		});
		return shadowOf(main).getNextStartedActivity();
	}
}
