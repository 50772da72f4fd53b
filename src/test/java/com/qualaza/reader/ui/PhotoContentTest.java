/*
 * Tests the PhotoContent gallery, started with a News that carries three photos under "news". They
 * check that the title, the "n/total" counter and the caption follow the selection, and that the
 * server's picture replaces the loading image. A tap toggles the top and bottom bars, back
 * finishes with RESULT_OK, a new opening shows the bars again, and an intent without news gives a
 * gallery with no adapter that still closes.
 */
package com.qualaza.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.reader.AppTest;
import com.qualaza.reader.R;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.Photo;
import com.qualaza.reader.widget.OpeningGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The photo gallery, started with a News carrying its photos under "news". */
@RunWith(RobolectricTestRunner.class)
public class PhotoContentTest extends AppTest {

	private static Intent photoIntent() {
		News news = new News();
		news.setTitle("城镇化之路图集");
		// Gallery order follows this list: index 2 is 老街改造, matched by the 3/3 check.
		List<Photo> photos = new ArrayList<Photo>();
		photos.add(new Photo("http://cdn.example/img/g1.png", "新城区全景"));
		photos.add(new Photo("http://cdn.example/img/g2.png", "地铁新线通车"));
		photos.add(new Photo("http://cdn.example/img/g3.png", "老街改造"));
		news.setPhotoList(photos);
		return new Intent(RuntimeEnvironment.getApplication(), PhotoContent.class).putExtra("news", news);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void galleryShowsPhotosWithCaptionsAndTapTogglesBars() throws Exception {
		PhotoContent photo = Robolectric.buildActivity(PhotoContent.class, photoIntent()).setup().get();
		final OpeningGallery gallery = (OpeningGallery) photo.findViewById(R.id.photo);
		assertEquals("城镇化之路图集", text(photo, R.id.photo_title));
		// The counter is the selected index plus one over the total: index 0 of 3 gives "1/3",
		// index 2 gives "3/3".
		assertEquals("1/3", text(photo, R.id.photo_num));
		assertEquals("新城区全景", text(photo, R.id.photo_description));
		// The picture comes from the server in place of the loading image.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A bitmap 120 pixels wide marks the server's picture; anything else is still the
				// loading image.
				Drawable d = ((ImageView) gallery.getSelectedView()).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120;
			}
		});

		gallery.setSelection(2);
		// Texts update through the selection listener, which runs only when the looper idles.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("3/3", text(photo, R.id.photo_num));
		assertEquals("老街改造", text(photo, R.id.photo_description));

		// The first tap hides both bars with INVISIBLE, keeping their layout space; the second tap
		// shows them again.
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		assertEquals(View.INVISIBLE, photo.findViewById(R.id.top_image).getVisibility());
		assertEquals(View.INVISIBLE, photo.findViewById(R.id.photo_buttom).getVisibility());
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.top_image).getVisibility());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_buttom).getVisibility());

		photo.findViewById(R.id.photo_back).performClick();
		assertTrue(photo.isFinishing());
		// Back both finishes and sets RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
	}

	@Test
	public void barsHiddenAtCloseAreShownAgainAtNextOpening() throws Exception {
		PhotoContent photo = Robolectric.buildActivity(PhotoContent.class, photoIntent()).setup().get();
		OpeningGallery gallery = (OpeningGallery) photo.findViewById(R.id.photo);
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		photo.findViewById(R.id.photo_back).performClick();

		// A fresh activity must start with the bars shown, whatever state the last one closed in.
		photo = Robolectric.buildActivity(PhotoContent.class, photoIntent()).setup().get();
		gallery = (OpeningGallery) photo.findViewById(R.id.photo);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.top_image).getVisibility());
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		assertEquals(View.INVISIBLE, photo.findViewById(R.id.top_image).getVisibility());
	}

	@Test
	public void startedWithoutNewsShowsNoPhotosAndCloses() throws Exception {
		PhotoContent.myProgress = null;	// as in a process where no gallery has opened yet
		// Only newsId is given, with no News, so there are no photos to show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoContent.class).putExtra("newsId", 50101);
		ActivityController<PhotoContent> controller = Robolectric.buildActivity(PhotoContent.class, intent).setup();
		assertNull(((OpeningGallery) controller.get().findViewById(R.id.photo)).getAdapter());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		// Runs the rest of the lifecycle, so teardown with myProgress left null is covered too.
		controller.pause().stop().destroy();
	}
}
