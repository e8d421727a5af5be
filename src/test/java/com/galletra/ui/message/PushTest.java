/*
 * Checks push handling by sending push broadcasts to the app. The first push, with pass_through 1,
 * makes the running main screen show the message dots. The second push, with pass_through 0,
 * starts WelcomeActivity, which then opens the main screen on the messages tab at its third
 * sub-tab, where Bob's comment is listed.
 */
package com.galletra.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.protocol.BaseProcess;
import com.galletra.ui.MainActivity;
import com.galletra.ui.WelcomeActivity;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Test
	public void pushSetsTheDotAndItsNotificationOpensTheSubTab() throws Exception {
		MainActivity first = Program.start();
		String bob = Program.login("3000004", "Bob");
		// Publishes the product as the signed-in user once a phone number is bound, so that Bob
		// has a feed to comment on.
		long feed = Program.post("/product/publish", Program.bindPhone(BaseProcess.getToken()), "content", "old bike", "price", "30", "stock", "1",
				"category", "[1,101]").getLong("feed_id");
		Program.post("/sns_feed/comment", bob, "feed_id", "" + feed, "content", "still for sale?");
		Application app = RuntimeEnvironment.getApplication();
		// The payload ids differ between the two pushes; type 8 is passed through as given.
		app.sendBroadcast(push("{\"id\":900,\"type\":8}", 1));
		// Lets the broadcast's work on the main looper run before the views are read.
		Program.idle(0);
		assertEquals(first.getDrawable(R.drawable.main_msg_dot).getConstantState(),
				first.findViewById(R.id.main_msg_image).getBackground().getConstantState());
		// UnreadDotsTest.dot reads the badge of sub-tab 2.
		assertEquals(View.VISIBLE, UnreadDotsTest.dot(first, 2));

		app.sendBroadcast(push("{\"id\":901,\"type\":8}", 0));
		Program.idle(0);
		// The notification's launch is read from the application, because no activity started it.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		// The welcome screen is built with the push's intent, so it receives that intent's extras.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
		MainActivity main = Program.next(welcome, MainActivity.class);
		View messages = main.findViewById(R.id.container3);
		assertEquals(View.VISIBLE, messages.getVisibility());
		// The pager lands on item 2, the same sub-tab whose dot the first push lit.
		assertEquals(2, ((ViewPager) messages.findViewById(R.id.pager)).getCurrentItem());
		PrivateMessageTest.listShowing(messages, "still for sale?");
	}

	/**
	 * Builds the push receiver's broadcast, limited to the app's package, with the JSON payload
	 * and the pass_through flag as extras.
	 */
	static Intent push(String payload, int passThrough) {
		return new Intent(PushMessageReceiver.ACTION).setPackage("com.galletra").putExtra("payload", payload).putExtra("pass_through", passThrough);
	}
}
