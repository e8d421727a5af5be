/*
 * Checks the unread dots under the messages tab after a fresh auto-login. Bob sends a message and
 * follows the user, and then the welcome screen is built again. The sub-tabs for both events get a
 * dot and the tab icon switches to its dot image. Opening a sub-tab clears only that sub-tab's
 * dot. tab and dot find a sub-tab and its badge by child position.
 */
package com.galletra.ui.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.WelcomeActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnreadDotsTest {
	@Test
	public void loginTipsDotTheSubTabsAndOpeningOneClearsIt() {
		StubServer server = Program.server();
		Program.start();
		String bob = Program.login("3000003", "Bob");
		// These two actions give sub-tabs 0 and 4 something unread.
		Program.post("/message/send", bob, "target", "" + Program.myId(), "message", "hi");
		Program.post("/sns_relation/follow", bob, "target", "" + Program.myId());

		MainActivity main;
		synchronized (server) { // the auto-login's reply comes after the main screen opened, as on a phone
			// The second welcome screen signs in again on its own; while this thread holds the
			// server's lock, that request cannot be answered.
			WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// Advances the clock by 1100 ms so the welcome screen moves on to MainActivity.
			Program.idle(1100);
			main = Program.next(again, MainActivity.class);
		}
		// The lock is released once the block ends; the third token appears when the auto-login is
		// answered.
		Program.waitFor(() -> server.tokens.size() == 3);
		Program.waitFor(() -> dot(main, 0) == View.VISIBLE);
		assertEquals(main.getDrawable(R.drawable.main_msg_dot).getConstantState(),
				main.findViewById(R.id.main_msg_image).getBackground().getConstantState());
		// Only sub-tabs 0 and 4 have unread items, so the other three stay without a dot.
		assertEquals(View.INVISIBLE, dot(main, 1));
		assertEquals(View.INVISIBLE, dot(main, 2));
		assertEquals(View.INVISIBLE, dot(main, 3));
		assertEquals(View.VISIBLE, dot(main, 4));

		main.findViewById(R.id.main_msg_bottom).performClick();
		tab(main, 4).performClick();
		Program.idle(0);
		assertEquals(View.INVISIBLE, dot(main, 4));
		// Opening sub-tab 4 must not clear sub-tab 0.
		assertEquals(View.VISIBLE, dot(main, 0));
		tab(main, 0).performClick();
		Program.idle(0);
		assertEquals(View.INVISIBLE, dot(main, 0));
	}

	/**
	 * Takes the i-th child of the first child of the tabs view; each sub-tab is a ViewGroup.
	 */
	static ViewGroup tab(MainActivity main, int i) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
	}

	/**
	 * The badge is the sub-tab's second child, and its visibility is returned.
	 */
	static int dot(MainActivity main, int i) {
		return tab(main, i).getChildAt(1).getVisibility();
	}
}
