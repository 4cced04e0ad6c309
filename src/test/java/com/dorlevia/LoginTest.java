/*
 * Checks the login screen's buttons: back finishes it, and register starts RegisterActivity and
 * finishes the login.
 */
package com.dorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

	@Test
	public void backClosesTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View window = login.getWindow().getDecorView();
		assertEquals("返回", text(window, R.id.btn_back));
		assertEquals("注册", text(window, R.id.register_btn));
		login.findViewById(R.id.btn_back).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerOpensRegistrationAndClosesLoginAndALaterLoginStillAnswers() {
		// A first login is left by back but never destroyed before the one under test is built.
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btn_back).performClick();
		ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class).setup();
		second.get().findViewById(R.id.register_btn).performClick();
		Intent register = shadowOf(second.get()).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertTrue(second.get().isFinishing());
		// Building RegisterActivity from the started intent checks that it can be created.
		Robolectric.buildActivity(RegisterActivity.class, register).setup();
		second.pause().stop().destroy();

		// Built after the second login was destroyed and its mediator removed, a third login must
		// still react to back.
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		third.findViewById(R.id.btn_back).performClick();
		assertTrue(third.isFinishing());
	}
}
