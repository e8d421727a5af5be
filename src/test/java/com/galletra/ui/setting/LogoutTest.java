/*
 * Logs in through the welcome and login screens, then logs out from settings. It checks that
 * auto-login is no longer possible and the token is empty. Settings must start the welcome screen
 * with the logout mode, and delivering that intent to the welcome screen leads back to the login
 * screen. Program.server() is called before any screen is built.
 */
package com.galletra.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.protocol.BaseProcess;
import com.galletra.ui.LoginActivity;
import com.galletra.ui.MainActivity;
import com.galletra.ui.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	@Test
	public void logoutClearsTheLoginAndShowsTheLoginScreen() {
		Program.server();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Idles 1100 ms so the welcome screen's timed move to the login screen takes place.
		Program.idle(1100);
		LoginActivity login = Program.next(welcome.get(), LoginActivity.class);
		login.findViewById(R.id.welcome_activity_loginlayout).performClick();
		// Login finishes asynchronously, so the test waits until the login screen has started its
		// next activity.
		Program.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = Program.next(login, MainActivity.class);
		assertTrue(ControllerFactory.self().getUser().canAutoLogin());

		SettingActivity settings = Program.settings(main);
		settings.findViewById(R.id.logout_button).performClick();
		assertFalse(ControllerFactory.self().getUser().canAutoLogin());
		assertEquals("", BaseProcess.getToken());
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(WelcomeActivity.LOGOUT, intent.getIntExtra("mode", 0));
		// Hands the logout intent to the existing welcome controller, as a relaunch would, and it
		// must move on to login again.
		welcome.newIntent(intent);
		Program.next(welcome.get(), LoginActivity.class);
	}
}
