/*
 * Checks the image cache through the main page. Images reach the visible rows, and cached files
 * are scrambled in their first 128 bytes only. The cache serves a restarted app without the
 * server, and a failed download is asked for again. Every wait compares row images to the
 * placeholders by reference.
 */
package com.dorlevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorlevia.controls.XListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ImageCacheTest extends AppTestBase {

	static Bitmap image(XListView list, int position, int id) {
		// Child indexes count from the first visible position, so list positions are converted.
		ImageView view = (ImageView)list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
		return ((BitmapDrawable)view.getDrawable()).getBitmap();
	}

	/** Waits for the thumbs of rows 1 and 2 and the avatar of row 2. */
	static XListView withImages(ActivityController<MainPageActivity> main) throws Exception {
		XListView list = list(main.get(), 0);
		waitFor("the thumbs", () -> loaded(list) && list.getChildCount() > 2
				&& image(list, 1, R.id.work_thumb) != AppResource.thumbEmptyImage
				&& image(list, 2, R.id.work_thumb) != AppResource.thumbEmptyImage
				&& image(list, 2, R.id.work_avatar) != AppResource.avatarEmptyImage);
		return list;
	}

	@Test
	public void visibleRowsShowThumbsAndAvatarsKeptScrambledInTheCache() throws Exception {
		ActivityController<MainPageActivity> main = startMain();
		XListView list = withImages(main);
		// work 52's user has no avatar
		assertSame(AppResource.avatarEmptyImage, image(list, 1, R.id.work_avatar));
		// Cache names replace every '/' of the URL with '-', e.g. /thumb/w04_1.jpg is stored as
		// -thumb-w04_1.jpg.
		for (String url : new String[] {"/thumb/w04_1.jpg", "/thumb/w03_1.jpg", "/avatar/u4_1.jpg"}) {
			byte[] served = Files.readAllBytes(DATA.resolve(url.substring(1)));
			byte[] cached = Files.readAllBytes(Path.of(AppConfig.cache_dir + url.replace('/', '-')));
			assertEquals(served.length, cached.length);
			// Same length, different first 128 bytes and an identical rest: only the head of each
			// file is scrambled.
			assertFalse(Arrays.equals(Arrays.copyOf(served, 128), Arrays.copyOf(cached, 128)));
			assertArrayEquals(Arrays.copyOfRange(served, 128, served.length), Arrays.copyOfRange(cached, 128, cached.length));
		}
		// stat.xml is read after destroy, which is when it is written.
		main.pause().stop().destroy();
		String stat = Files.readString(Path.of(AppConfig.cache_dir + "stat.xml"));
		assertTrue(stat, stat.contains(">-thumb-w04_1.jpg</file>") && stat.contains(">-avatar-u4_1.jpg</file>"));
	}

	@Test
	public void aNewStartShowsTheThumbsFromTheCacheWithoutTheServer() throws Exception {
		ActivityController<MainPageActivity> first = startMain();
		Bitmap thumb = image(withImages(first), 1, R.id.work_thumb);
		first.pause().stop().destroy();
		// The served files are removed after the cache is forgotten, so these images can come only
		// from the cached files.
		newProcess();
		for (String file : new String[] {"thumb/w04_1.jpg", "thumb/w03_1.jpg", "avatar/u4_1.jpg"}) {
			Files.delete(DATA.resolve(file));
		}
		XListView list = withImages(startMain());
		// A different bitmap object with the same pixels, decoded again from the cache rather than
		// held in memory.
		assertNotSame(thumb, image(list, 1, R.id.work_thumb));
		assertTrue(thumb.sameAs(image(list, 1, R.id.work_thumb)));
	}

	@Test
	public void aThumbThatIsNoImageKeepsItsPlaceholderAndIsAskedForOnTheNextScroll() throws Exception {
		Path file = DATA.resolve("thumb/w04_1.jpg");
		byte[] jpeg = Files.readAllBytes(file);
		// Served as text, the thumb stays a placeholder; row 2's loaded thumb marks when row 1's
		// answer has also been handled.
		Files.write(file, "no image".getBytes());
		XListView list = list(startMain().get(), 0);
		waitFor("row 2's thumb", () -> loaded(list) && list.getChildCount() > 2
				&& image(list, 2, R.id.work_thumb) != AppResource.thumbEmptyImage);
		settle();
		assertSame(AppResource.thumbEmptyImage, image(list, 1, R.id.work_thumb));

		Files.write(file, jpeg);
		// Scrolling asks again for the thumb that is still missing.
		drag(list, 400, 300);
		waitFor("row 1's thumb", () -> image(list, 1, R.id.work_thumb) != AppResource.thumbEmptyImage);
	}
}
