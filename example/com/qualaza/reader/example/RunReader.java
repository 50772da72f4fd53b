/*
 * Drives the app end to end under Robolectric. It starts the stub news server and builds Start,
 * then pumps the main looper until Start fires its next intent. It builds MainActivity from that
 * intent and prints the first tabs, the sub-category buttons and the rows of the first filled
 * list. The looper must be idled between steps, because queued callbacks only run when Robolectric
 * drains the main queue.
 */
package com.qualaza.reader.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.qualaza.reader.R;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.News;
import com.qualaza.reader.stubserver.NewsServer;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.ui.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its host does: the news server starts, Robolectric starts Start, the
 * launcher, and the run follows it into MainActivity and prints what the home screen shows.
 * Run it with: mvn test -Dtest=RunReader -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunReader {

	@Test
	public void run() throws Exception {
		// The server goes up first so the requests Start makes during setup get an answer.
		NewsServer.start();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		Intent home = null;
		// Polls up to 300 times with a 50 ms sleep, about 15 seconds, draining main-thread work
		// each round until Start has fired its intent.
		for (int i = 0; i < 300 && home == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			home = shadowOf(start).getNextStartedActivity();
			Thread.sleep(50);
		}
		// Passing Start's intent carries its extras into MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder tabs = new StringBuilder("Tabs:");
		for (int i = 0; i < 4 && i < main.categorys.size(); i++) {
			Category category = main.categorys.get(i);
			tabs.append(' ').append(category.getCatName());
		}
		System.out.println(tabs);
		StringBuilder subHeads = new StringBuilder("Sub-categories:");
		// Every child is cast to RadioButton, so any other view type here throws.
		ViewGroup row = (ViewGroup) main.findViewById(R.id.subHead_content);
		for (int i = 0; i < row.getChildCount(); i++) {
			subHeads.append(' ').append(((RadioButton) row.getChildAt(i)).getText());
		}
		System.out.println(subHeads);
		ListView list = findList(main.findViewById(R.id.viewPager));
		System.out.println("First list:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof News) {
				News news = (News) item;
				// Ad rows carry no title, so their link is printed instead.
				System.out.println("  " + (news.isAdNew() ? "[ad] " + news.getWeblink() : news.getTitle()));
			}
		}
	}

	/** The list of the pager page that has one filled. */
	private static ListView findList(View view) {
		// Searches depth-first in child order, so the first ListView that already has an adapter
		// wins; null comes back when there is none.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
