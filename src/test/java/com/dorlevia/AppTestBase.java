/*
 * Before each test it refreshes the served data, makes sure the stub server answers, drops
 * mediators left in the static facade and forgets the image cache. Static helpers then drive the
 * app: waitFor and settle run the main looper while answers arrive from other threads, list and
 * work find a channel's rows, drag moves a finger, and edit changes what is served.
 */
package com.dorlevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevia.components.ImageCache;
import com.dorlevia.controls.XListView;
import com.dorlevia.mediator.LoginMediator;
import com.dorlevia.mediator.MainPageMediator;
import com.dorlevia.mediator.WorkDetailMediator;
import com.dorlevia.vo.WorkVO;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app as a user starts it, against the servers' stand-in (stubs/server), which serves a
 * fresh copy of stubs/data in target/stub-data for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	static final Path DATA = Path.of("target/stub-data");

	@Before
	public void freshApp() throws Exception {
		copy(Path.of("stubs/data"), DATA);
		// The server serves DATA by path, so one server per JVM picks up each test's fresh copy
		// without restarting.
		startStub(DATA, false);
		// The facade is static across tests, so mediators of activities that a test left
		// undestroyed would otherwise linger.
		for (String name : new String[] {MainPageMediator.NAME, WorkDetailMediator.NAME, LoginMediator.NAME}) {
			AppFacade.getInstance().removeMediator(name);
		}
		newProcess();
	}

	/** What a new process of the app would have: an image cache not yet read. */
	static void newProcess() throws Exception {
		Field instance = ImageCache.class.getDeclaredField("instance_");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static void copy(Path from, Path to) throws IOException {
		if (Files.exists(to)) {
			try (Stream<Path> old = Files.walk(to)) {
				// Reverse order puts every child before its parent, so each directory is empty by
				// the time it is deleted.
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>)files::iterator) {
				// Walk order yields a directory before its contents; the first path is from
				// itself, which resolves to to and is copied as an empty directory.
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Starts the stand-in on port 80 once for this JVM; reuse: take one that already runs. */
	static void startStub(Path data, boolean reuse) throws Exception {
		// Set once this JVM has started a server, so later calls return at once and share it.
		if (System.getProperty("dorlevia.stub") != null) {
			return;
		}
		if (answers()) {
			if (reuse) {
				return;
			}
			throw new IllegalStateException("port 80 is taken: stop the stand-in that runs there");
		}
		// Runs the single-file server source with this JVM's own java launcher.
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java", data.toString())
				.redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		System.setProperty("dorlevia.stub", "started");
		long end = System.currentTimeMillis() + 60000;
		// Polls every 100 ms for up to 60 s, stopping early if the process has exited.
		while (!answers()) {
			if (!stub.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("the stand-in did not start: see target/stub.log");
			}
			Thread.sleep(100);
		}
	}

	static boolean answers() {
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper, as the app's callbacks come there, until done. */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass advances the main looper's clock 20 ms and runs what is due, then sleeps
			// 20 ms of real time so HTTP threads can post; the 20 s deadline is real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Lets the answers that are on their way arrive. */
	static void settle() throws Exception {
		// One second of real time for requests in flight, then one looper pass, since the
		// condition is already true.
		Thread.sleep(1000);
		waitFor("the looper", () -> true);
	}

	static ActivityController<MainPageActivity> startMain() {
		return Robolectric.buildActivity(MainPageActivity.class).setup();
	}

	/** The works list of a page that the pager shows. */
	static XListView list(Activity main, int page) {
		ViewGroup pager = (ViewGroup)main.findViewById(R.id.tabpager);
		for (int i = 0; i < pager.getChildCount(); ++i) {
			// Pages carry their channel index as an Integer tag; the result is null when the pager
			// has not built that page.
			if (Integer.valueOf(page).equals(pager.getChildAt(i).getTag())) {
				return (XListView)pager.getChildAt(i).findViewById(R.id.works_list);
			}
		}
		return null;
	}

	/** Drags the list slowly from y to y and lets go, so that it comes to rest at once. */
	static void drag(XListView list, int from, int to) {
		long t = 0;
		list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// to - from must be a multiple of 20, or y steps past to and the loop does not end; e.g.
		// 400 to 300 moves to 380, 360, 340, 320 and 300.
		for (int y = from; y != to; ) {
			y += Integer.signum(to - from) * 20;
			list.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// a pause before letting go: no fling
		list.dispatchTouchEvent(MotionEvent.obtain(0, t += 500, MotionEvent.ACTION_MOVE, 100, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	static WorkVO work(XListView list, int position) {
		return (WorkVO)list.getItemAtPosition(position);
	}

	static boolean loaded(XListView list) {
		return list != null && list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
	}

	static String text(View view, int id) {
		return ((TextView)view.findViewById(id)).getText().toString();
	}

	static void edit(String file, UnaryOperator<String> change) throws IOException {
		Path path = DATA.resolve(file);
		Files.writeString(path, change.apply(Files.readString(path, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}
}
