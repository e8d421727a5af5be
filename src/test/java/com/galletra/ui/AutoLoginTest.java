/*
 * Starts the program once through the login screen, then builds the launcher again and checks that
 * it goes straight to the main screen while the app logs in once more in the background.
 */
package com.galletra.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.galletra.Program;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
	@Test
	public void secondStartSkipsTheLoginScreenAndLogsIn() {
		StubServer server = Program.server();
		Program.start();
		assertEquals(1, server.tokens.size());

		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Program.idle(1100);
		Program.next(again, MainActivity.class);
		// One token after the first start and two now shows that the relaunch made a login request
		// of its own; waitFor runs the looper while that request finishes.
		Program.waitFor(() -> server.tokens.size() == 2);
	}
}
