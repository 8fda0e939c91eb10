/*
 * Opens the gallery screen with a one-image slideshow JSON and no website entry, then checks the
 * page counter and the caption shown for that image.
 */
package com.fenneria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slideshow screen. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTest {

	@Test
	public void slideshowWithoutWebsiteShowsItsImages() throws Exception {
		// One image, order 1, with the caption "Morning".
		String json = "{\"images\":[{\"order\":\"1\",\"image\":\"http://localhost:8765/img/slide-1.png\",\"caption\":\"Morning\"}]}";
		GalleryActivity gallery = open(new Intent(app(), GalleryActivity.class).putExtra(FenneRiaActionDispatcher.EXTRA_VIEW_JSON, json));
		// Lets the work posted while the screen was set up run before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The counter reads current page of total, so "1 of 1" for this single image.
		assertEquals("1 of 1", text(gallery, R.id.menuTitle));
		assertEquals("Morning", text(gallery, R.id.imageDesc));
	}
}
