package com.galletra.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.publish.PublishActivity;
import com.galletra.ui.publish.PublishTextActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void bottomTabsShowTheirContainersPublishOpensAndBackTwiceQuits() {
		String other = Program.login("2000002", "Other");
		Program.post("/product/publish", other, "content", "a camera", "price", "12", "stock", "1", "category", "[1,101]");
		MainActivity main = Program.start();
		// The message is sent only after start because its target is the app user's id, which is
		// known only once that user has logged in.
		Program.post("/message/send", other, "target", String.valueOf(Program.myId()), "message", "hi there");

		main.findViewById(R.id.main_search_bottom).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.container2).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.container1).getVisibility());
		// The search container fills from a request, so the test waits for the text "数码" to appear
		// instead of checking right after the tap.
		Program.waitFor(() -> Program.texts(main.findViewById(R.id.container2)).contains("数码"));

		main.findViewById(R.id.main_msg_bottom).performClick();
		Program.waitFor(() -> Program.texts(main.findViewById(R.id.container3)).contains("hi there"));

		main.findViewById(R.id.main_user_bottom).performClick();
		Program.waitFor(() -> Program.texts(main.findViewById(R.id.container4)).contains("user1000001"));

		main.findViewById(R.id.main_publish_bottom).performClick();
		assertEquals(PublishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity takes each intent off as it reads it, so the intent read here is
		// the one the long press started.
		main.findViewById(R.id.main_publish_bottom).performLongClick();
		assertEquals(PublishTextActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The quit needs both presses in a row; the intent read next must target the launcher with
		// its "mode" extra equal to WelcomeActivity.QUIT.
		main.onBackPressed();
		main.onBackPressed();
		Intent quit = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), quit.getComponent().getClassName());
		assertEquals(WelcomeActivity.QUIT, quit.getIntExtra("mode", 0));
	}
}
