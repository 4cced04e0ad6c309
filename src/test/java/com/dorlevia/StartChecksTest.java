package com.dorlevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash and the update check that run at start. */
public class StartChecksTest extends AppTestBase {

	/**
	 * One complete start: it creates the main screen, lets settle run so the start-time work is
	 * done before the assertions read the cache, then tears the screen down.
	 */
	static void startAndLeave() throws Exception {
		ActivityController<MainPageActivity> main = startMain();
		settle();
		main.pause().stop().destroy();
	}

	@Test
	public void aNewerSplashIsDownloadedAndItsTimeKept() throws Exception {
		Path served = DATA.resolve("splash/splash.png");
		startAndLeave();
		Path cached = Path.of(AppConfig.cache_dir + "splash.png");
		assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(cached));
		long time = Files.getLastModifiedTime(served).toMillis() / 1000;
		assertEquals(time, AppConfig.settings.getSplashTime());

		// the same splash: nothing is downloaded
		Files.write(cached, "kept".getBytes());
		// The stored time still equals the served one, so a download here would overwrite "kept";
		// the unchanged text proves none happened.
		startAndLeave();
		assertEquals("kept", Files.readString(cached));

		// a newer one
		Files.write(served, Files.readAllBytes(DATA.resolve("thumb/w01_1.jpg")));
		// Moves the served file 100 seconds later: for a time of 1000, the file gets 1,100,000 ms,
		// the config reports 1100, and that counts as newer.
		Files.setLastModifiedTime(served, FileTime.fromMillis((time + 100) * 1000));
		startAndLeave();
		assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(cached));
		assertEquals(time + 100, AppConfig.settings.getSplashTime());
	}

	@Test
	public void aHigherVersionAsksThenLaterRecordsTheDateAndNowInstallsTheApk() throws Exception {
		// The data's version.json carries ver_code 3, which brings no dialog in the last test;
		// raising it to 4 does.
		edit("mobile/version.json", s -> s.replace("\"ver_code\": 3", "\"ver_code\": 4"));
		ActivityController<MainPageActivity> main = startMain();
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("新版本"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The preference is written asynchronously after the click, so it is polled rather than
		// read at once.
		waitFor("the update date", () -> settings.contains("update_date"));
		main.pause().stop().destroy();
		File apk = new File(AppConfig.cache_dir + "dorlevia.apk");
		// Choosing later downloads nothing.
		assertFalse(apk.exists());

		MainPageActivity again = startMain().get();
		// The earlier dialog object is still the latest until a new one is shown, so this waits
		// for the second start's own dialog; the stored date does not keep it from appearing.
		waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the installer", () -> shadowOf(again).peekNextStartedActivity() != null);
		Intent install = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
		assertArrayEquals(Files.readAllBytes(DATA.resolve("mobile/dorlevia.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void noDialogForTheSameVersionNorForAnApkNameThatIsNoPlainFileName() throws Exception {
		startAndLeave();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Even with a higher ver_code, an apk name that climbs out of its folder with ../ brings
		// no dialog.
		edit("mobile/version.json", s -> s.replace("\"ver_code\": 3", "\"ver_code\": 4").replace("dorlevia.apk", "../x.apk"));
		startAndLeave();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
