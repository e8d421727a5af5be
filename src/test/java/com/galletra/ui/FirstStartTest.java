/*
 * Publishes a product as another client before the app starts, then checks that the first start
 * logs in, shows the home tab's container and not the second one, and in time lists that product's
 * text.
 */
package com.galletra.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.galletra.Program;
import com.galletra.R;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	@Test
	public void firstStartLogsInAndShowsTheFeedOnTheHomeTab() throws Exception {
		String other = Program.login("2000002", "Other");
		Program.post("/product/publish", other, "content", "hello from before", "price", "12", "stock", "1", "category", "[1,101]");

		MainActivity main = Program.start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.container1).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.container2).getVisibility());
		// The feed arrives from a request after the screen is shown, so the test polls instead of
		// asserting at once.
		Program.waitFor(() -> Program.texts(main).contains("hello from before"));
	}
}
