/*
 * Checks the main page against the stub server. It covers the first list and its row text, and
 * changing channel by tab and by swipe without fetching again a channel already shown. It also
 * covers the saved list shown before the server's on a second start, and the cache stat written on
 * leaving.
 */
package com.dorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorlevia.controls.XListView;
import com.dorlevia.proxy.WorksListProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;
import org.robolectric.android.controller.ActivityController;

public class MainPageTest extends AppTestBase {

	@Test
	public void startShowsNewestWorksOfChannelZero() throws Exception {
		MainPageActivity main = startMain().get();
		XListView list = list(main, 0);
		waitFor("the works list", () -> loaded(list) && list.getChildCount() > 2);
		// Position 1 is the first work below the header; the newest come first, so 52 precedes 51.
		assertEquals(52, work(list, 1).works_id);
		assertEquals(51, work(list, 2).works_id);
		View row = list.getChildAt(1);
		assertEquals("老房子油画 52", text(row, R.id.work_title));
		assertEquals("孙青", text(row, R.id.work_user_name));
		assertEquals("472 人气", text(row, R.id.work_view_comment));
		// The upload time is relative, so only its form is checked.
		assertTrue(text(row, R.id.work_upload_time).matches("\\d+(分钟|小时)前上传"));
		assertEquals("全部", text(main.getWindow().getDecorView(), R.id.nav_item1));
	}

	@Test
	public void tabAndSwipeChangeChannelAndComingBackLoadsNothing() throws Exception {
		MainPageActivity main = startMain().get();
		waitFor("channel 0", () -> loaded(list(main, 0)));
		ListAdapter first = list(main, 0).getAdapter();

		// Tab 3 is channel 2, since nav_item1 is channel 0.
		main.findViewById(R.id.nav_item3).performClick();
		waitFor("channel 2", () -> loaded(list(main, 2)));
		assertEquals(2, work(list(main, 2), 1).top_type_id);
		// The chosen tab takes the highlight color and the others black.
		assertEquals(0xFFBC0C0E, ((TextView)main.findViewById(R.id.nav_item3)).getCurrentTextColor());
		assertEquals(0xFF000000, ((TextView)main.findViewById(R.id.nav_item1)).getCurrentTextColor());
		// The test expects a 320 px wide screen with five tabs of 64 px each, so the bar for tab
		// index 2 ends at 2 * 64 = 128.
		assertEquals(2 * 320 / 5, barX(main), 0.5);

		View pager = main.findViewById(R.id.tabpager);
		long t = 0;
		pager.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
		// A fast leftward drag of 240 px in 10 ms steps flings the pager on by one page, to
		// channel 3.
		for (int x = 260; x >= 40; x -= 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, 40, 200, 0));
		waitFor("channel 3", () -> loaded(list(main, 3)));
		assertEquals(3, work(list(main, 3), 1).top_type_id);
		assertEquals(0xFFBC0C0E, ((TextView)main.findViewById(R.id.nav_item4)).getCurrentTextColor());

		// a newer work on the server: a second request would show it
		edit("works.txt", s -> s + "53|1|0|101|林小画|/avatar/u1_*.jpg|新作 53|2026-12-14T21:59:00Z|1|0|/thumb/w05_*.jpg|/image/w05.jpg\n");
		main.findViewById(R.id.nav_item1).performClick();
		waitFor("channel 0 again", () -> list(main, 0) != null);
		settle();
		// The same adapter and the old first work show that no new request was made for channel 0.
		assertSame(first, list(main, 0).getAdapter());
		assertEquals(52, work(list(main, 0), 1).works_id);
	}

	private static float barX(MainPageActivity main) {
		Transformation t = new Transformation();
		// Long.MAX_VALUE is past the animation's end, so this is where the bar comes to rest; its
		// x offset is read from the matrix.
		main.findViewById(R.id.img_item_now).getAnimation().getTransformation(Long.MAX_VALUE, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void secondStartShowsSavedListBeforeTheServerAnswers() throws Exception {
		ActivityController<MainPageActivity> first = startMain();
		waitFor("the first list", () -> loaded(list(first.get(), 0)));
		first.pause().stop().destroy();
		// The list is saved as list0.json by the time the first run is destroyed.
		assertTrue(new File(AppConfig.cache_dir + "list0.json").isFile());
		edit("works.txt", s -> s.replace("老房子油画 52", "改名 52"));

		List<String> lists = new ArrayList<>();
		// A mediator registered on the static facade sees every works-list result, tagged as saved
		// or from the server.
		AppFacade.getInstance().registerMediator(new Mediator("list_watch", null) {
			@Override
			public String[] listNotificationInterests() {
				return new String[] {WorksListProxy.GET_WORKS_LIST_COMPLETE};
			}

			@Override
			public void handleNotification(INotification note) {
				WorksListProxy.RequestStruct rs = (WorksListProxy.RequestStruct)note.getBody();
				lists.add((rs.is_cache_list ? "saved " : "server ") + rs.works.get(0).name);
			}
		});
		MainPageActivity main = startMain().get();
		waitFor("the server's list", () -> lists.size() == 2 && "改名 52".equals(work(list(main, 0), 1).name));
		AppFacade.getInstance().removeMediator("list_watch");
		// The saved list with the old name arrives first, then the server's with the edited name.
		assertEquals(List.of("saved 老房子油画 52", "server 改名 52"), lists);
	}

	@Test
	public void leavingWritesTheImageCacheStat() throws Exception {
		ActivityController<MainPageActivity> controller = startMain();
		waitFor("the list", () -> loaded(list(controller.get(), 0)));
		File stat = new File(AppConfig.cache_dir + "stat.xml");
		// stat.xml is absent while the page is open and is written once the page is destroyed.
		assertTrue(!stat.exists());
		controller.pause().stop().destroy();
		assertTrue(stat.isFile());
	}
}
