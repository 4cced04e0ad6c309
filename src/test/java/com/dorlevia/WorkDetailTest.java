package com.dorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlevia.controls.XListView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WorkDetailTest extends AppTestBase {

	/**
	 * Throws ClassCastException if the view's drawable is not a BitmapDrawable, and
	 * NullPointerException if it has none.
	 */
	static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable)view.getDrawable()).getBitmap();
	}

	/** Taps the thumb of the row at position and creates the screen that it starts. */
	static ActivityController<WorkDetailActivity> tapThumb(MainPageActivity main, int position) throws Exception {
		XListView list = list(main, 0);
		// More than two children makes sure that the rows at positions 1 and 2, which the tests
		// tap, have views.
		waitFor("the list", () -> loaded(list) && list.getChildCount() > 2);
		// getChildAt counts only the rows in view, so the adapter position is offset by the first
		// visible one; position 1 is work 52, the newest on the first page.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.work_thumb).performClick();
		// getNextStartedActivity also takes the intent off the queue, so a later tap is not
		// confused with this one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WorkDetailActivity.class, intent).create();
	}

	static ImageView bigImageShown(WorkDetailActivity detail) throws Exception {
		ImageView big = (ImageView)detail.findViewById(R.id.work_big_image);
		// the placeholder is grey
		waitFor("the big image", () -> bitmap(big).getPixel(5, 5) != 0xFF9E9E9E);
		return big;
	}

	@Test
	public void thumbOpensTheDetailAndTheViewIsCounted() throws Exception {
		ActivityController<WorkDetailActivity> controller = tapThumb(startMain().get(), 1);
		WorkDetailActivity detail = controller.get();
		ImageView big = (ImageView)detail.findViewById(R.id.work_big_image);
		// Right after create, before start, the placeholder is already set and the download has
		// not replaced it yet.
		assertEquals(0xFF9E9E9E, bitmap(big).getPixel(5, 5));
		controller.start().resume().visible();
		assertEquals("老房子油画 52", text(detail.getWindow().getDecorView(), R.id.work_title_det));
		assertEquals("孙青", text(detail.getWindow().getDecorView(), R.id.work_username_det));
		// The data holds 472 views for this work; the count shown is the one from the list, taken
		// before this view is counted.
		assertEquals("472 人气", text(detail.getWindow().getDecorView(), R.id.work_view_count_det));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.work_upload_time_det).endsWith("前上传"));
		assertSame(AppResource.avatarEmptyImage, bitmap((ImageView)detail.findViewById(R.id.work_avatar_det)));
		bigImageShown(detail);
		// the served image is 640 px wide, so it is scaled to the screen less 16dp
		assertEquals(320 - 16, bitmap(big).getWidth());
		waitFor("the server's count", () -> Files.readString(DATA.resolve("works.txt")).contains("|老房子油画 52|2026-12-14T21:45:55Z|473|"));
	}

	@Test
	public void bigImageOpensFullScreen() throws Exception {
		WorkDetailActivity detail = tapThumb(startMain().get(), 1).start().resume().visible().get();
		bigImageShown(detail).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ImageFullScreenActivity full = Robolectric.buildActivity(ImageFullScreenActivity.class, intent).setup().get();
		// The full-screen activity's content view is the image itself, so it is the first child of
		// android.R.id.content.
		ImageView shown = (ImageView)((ViewGroup)full.findViewById(android.R.id.content)).getChildAt(0);
		// Checks identity, not just equal pixels: the full-screen screen shows the same unscaled
		// 640 px Bitmap object.
		assertSame(AppResource.bigImage, bitmap(shown));
		assertEquals(640, AppResource.bigImage.getWidth());
	}

	@Test
	public void afterBackAnotherWorkOpensAndTheFirstComesFromTheCache() throws Exception {
		MainPageActivity main = startMain().get();
		ActivityController<WorkDetailActivity> first = tapThumb(main, 1).start().resume().visible();
		bigImageShown(first.get());
		// the system's back
		first.get().onBackPressed();
		// The activity is taken through the rest of its lifecycle, as the system would do after
		// back, before the list is tapped again.
		first.pause().stop().destroy();

		ActivityController<WorkDetailActivity> second = tapThumb(main, 2).start().resume().visible();
		assertEquals("风景速写 51", text(second.get().getWindow().getDecorView(), R.id.work_title_det));
		bigImageShown(second.get());
		second.get().findViewById(R.id.btn_back).performClick();
		// The back button only finishes the screen; here it is left alive.
		assertTrue(second.get().isFinishing());

		// no image on the server now: it comes from the cache
		Files.delete(DATA.resolve("image/w04.jpg"));
		WorkDetailActivity again = tapThumb(main, 1).start().resume().visible().get();
		assertEquals("老房子油画 52", text(again.getWindow().getDecorView(), R.id.work_title_det));
		bigImageShown(again);
	}
}
