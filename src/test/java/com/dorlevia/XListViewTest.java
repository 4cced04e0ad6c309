package com.dorlevia;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.dorlevia.components.ImageCache;
import com.dorlevia.controls.XListView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class XListViewTest extends AppTestBase {

	@Test
	public void pullDownPutsNewerWorksOnTopThenToastsWhenNoneIsNewer() throws Exception {
		// the thumbs of rows 1 and 2 are still on their way when the newer work arrives
		Path[] held = {hold("thumb/w04_1.jpg"), hold("thumb/w03_1.jpg")};
		MainPageActivity main = startMain().get();
		XListView list = list(main, 0);
		waitFor("the list", () -> loaded(list) && list.getChildCount() > 1);
		// Adds work 53, newer than the top work 52, while the list is already shown.
		edit("works.txt", s -> s + "53|1|0|101|林小画|/avatar/u1_*.jpg|新作 53|2026-12-14T21:59:00Z|1|0|/thumb/w05_*.jpg|/image/w05.jpg\n");

		pullDown(list);
		// The lock being released means the refresh has finished, not only that the row has
		// changed.
		waitFor("the newer work", () -> work(list, 1).works_id == 53 && !list.getLockState());
		ownThumbsOnceLetGo(list, held);
		assertEquals(52, work(list, 2).works_id);
		// The ten works of the first page plus the new one.
		assertEquals(11, list.GetWorksListAdapter().getCount());

		pullDown(list);
		waitFor("the toast", () -> main.getString(R.string.no_works_list_more_latest).equals(ShadowToast.getTextOfLatestToast()));
		// The second pull finds nothing newer, so nothing is added.
		assertEquals(11, list.GetWorksListAdapter().getCount());
	}

	private static void pullDown(XListView list) {
		// A 300 px drag downward: down at y 40, fifteen moves in 20 px steps up to 340, 10 ms
		// apart, then up at 340.
		long t = 0;
		list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
		for (int y = 60; y <= 340; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, 100, 340, 0));
	}

	@Test
	public void footAppendsOlderWorksTrimsPastFortyAndToastsAtTheEnd() throws Exception {
		MainPageActivity main = startMain().get();
		XListView list = list(main, 0);
		waitFor("the list", () -> loaded(list) && list.getChildCount() > 1);
		// work 3's thumb is still on its way when the foot's answer trims the list
		edit("works.txt", s -> s.replace("/thumb/w03_*.jpg|/image/w03.jpg\n4|", "/thumb/x03_*.jpg|/image/w03.jpg\n4|"));
		// The copy lets the renamed thumb be served once the hold is gone.
		Files.copy(DATA.resolve("thumb/w03_1.jpg"), DATA.resolve("thumb/x03_1.jpg"));
		Path held = hold("thumb/x03_1.jpg");
		// pages of 10 from 52 down; past 40 the top ones go
		int[] counts = {20, 30, 40, 50, 42};
		for (int count : counts) {
			tapFoot(list);
			waitFor(count + " works", () -> list.GetWorksListAdapter().getCount() == count && !list.getLockState());
		}
		ownThumbsOnceLetGo(list, held);
		// After trimming, position 1 holds work 42 and the last row holds work 1.
		assertEquals(42, work(list, 1).works_id);
		assertEquals(1, work(list, 42).works_id);

		tapFoot(list);
		waitFor("the toast", () -> main.getString(R.string.no_works_list_more_old).equals(ShadowToast.getTextOfLatestToast()));
		// At the end of the list the count stays at 42.
		assertEquals(42, list.GetWorksListAdapter().getCount());
	}

	private static void tapFoot(XListView list) throws Exception {
		// arriving thumbs make rows taller, and may push the foot away again
		waitFor("the foot", () -> {
			// setSelection is repeated inside the poll because thumbs that arrive meanwhile can
			// push the last row out of view again.
			list.setSelection(list.getCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		// the last bit of the way by hand: the rows in view ask for their thumbs
		drag(list, 200, 240);
		// The last child in view is the foot, and clicking it asks for the next older page.
		list.getChildAt(list.getChildCount() - 1).performClick();
	}

	static Path hold(String file) throws Exception {
		// Files.createFile throws if the .hold file already exists.
		return Files.createFile(DATA.resolve(file + ".hold"));
	}

	/** Lets the held files go and waits until each row in view shows its own work's thumb. */
	static void ownThumbsOnceLetGo(XListView list, Path... held) throws Exception {
		for (Path file : held) {
			// Deleting the file ends the server's 50 ms wait for it, so the held response goes
			// out.
			Files.delete(file);
		}
		waitFor("each row's own thumb", () -> {
			for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); ++i) {
				// Rows with no work, such as the foot, are skipped. A row passes only if its image
				// is the very Bitmap that the cache holds for its own work's thumb_path. A late
				// thumb written into a reused row fails the check.
				if (work(list, i) != null && ImageCacheTest.image(list, i, R.id.work_thumb) != ImageCache.getInstance().getThumbBitmap(work(list, i).thumb_path)) {
					return false;
				}
			}
			return true;
		});
	}
}
