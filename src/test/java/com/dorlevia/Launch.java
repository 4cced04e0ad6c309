/*
 * Runs one Robolectric test from main so that the app can be started from a command line. It
 * starts or reuses the stub server on stubs/data and builds MainPageActivity. It waits until
 * channel 0's rows all show thumbs, prints the tab captions and each row's text, saves a PNG of
 * the window and exits 0 or 1 with JUnit's result.
 */
package com.dorlevia;

import static com.dorlevia.AppTestBase.list;
import static com.dorlevia.AppTestBase.loaded;
import static com.dorlevia.AppTestBase.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dorlevia.controls.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (mvn -q test-compile exec:exec): the servers' stand-in on stubs/data unless one
 * runs, then MainPageActivity as Robolectric builds it. Prints what the main page shows and
 * writes a PNG of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		// JUnitCore.runClasses returns failures without printing them, so they are printed here.
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// With reuse true, a server already on port 80 is taken as it is; otherwise stubs/data
		// itself is served, not a copy.
		AppTestBase.startStub(Path.of("stubs/data"), true);
		ActivityController<MainPageActivity> controller = AppTestBase.startMain();
		MainPageActivity main = controller.get();
		XListView list = list(main, 0);
		AppTestBase.waitFor("the works list and its thumbs", () -> {
			if (!loaded(list) || list.getChildCount() < 2) {
				return false;
			}
			// Row 0 is the header; rows without a thumb view, such as the footer, are skipped.
			for (int i = 1; i < list.getChildCount(); ++i) {
				ImageView thumb = (ImageView)list.getChildAt(i).findViewById(R.id.work_thumb);
				if (thumb != null && ((BitmapDrawable)thumb.getDrawable()).getBitmap() == AppResource.thumbEmptyImage) {
					return false;
				}
			}
			return true;
		});

		StringBuilder tabs = new StringBuilder("tabs:");
		for (int id : new int[] {R.id.nav_item1, R.id.nav_item2, R.id.nav_item3, R.id.nav_item4, R.id.nav_item5}) {
			tabs.append(' ').append(text(main.getWindow().getDecorView(), id));
		}
		System.out.println(tabs);
		for (int i = 0; i < list.getChildCount(); ++i) {
			View row = list.getChildAt(i);
			// Only work rows have a title view, so the header and footer print nothing.
			if (row.findViewById(R.id.work_title) != null) {
				System.out.println("row: " + text(row, R.id.work_title) + " | " + text(row, R.id.work_user_name)
						+ " | " + text(row, R.id.work_view_comment) + " | " + text(row, R.id.work_upload_time));
			}
		}

		View window = main.getWindow().getDecorView();
		// The decor view is drawn into an ARGB bitmap of its own size; PNG is lossless, so the
		// quality of 100 has no effect.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File png = new File("target/main-page.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png);
		controller.pause().stop().destroy();
	}
}
