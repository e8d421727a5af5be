/*
 * Starts with Bob's product already liked by Carl. It likes and unlikes that product from the home
 * row, checking the count and icon right away. After the requests it checks the stub server's like
 * list and the likers screen. liked scans the server's likes for the current user, and likers
 * builds a new likers screen for the feed on each call.
 */
package com.galletra.ui.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LikeFeedTest {
	@Test
	public void likeAndUnlikeFromTheRow() throws Exception {
		String bob = Program.login("2000002", "Bob"), carl = Program.login("2000003", "Carl");
		long feed = Program.post("/product/publish", bob, "content", "a camera", "price", "12", "stock", "1", "category", "[1,101]").getLong("feed_id");
		Program.post("/sns_feed/like", carl, "feed_id", String.valueOf(feed));
		MainActivity main = Program.start();
		ListView hot = Program.lists(main.findViewById(R.id.main_home_fragment_pager)).get(0);
		Program.waitFor(() -> hot.getChildCount() > 0 && Program.texts(hot.getChildAt(0)).contains("a camera"));
		hot.setSelection(0);
		Program.idle(100);
		View row = hot.getChildAt(0);
		TextView count = (TextView) row.findViewById(R.id.praise_text);
		// Carl's seeded like is the only one.
		assertEquals("1", count.getText().toString());

		row.findViewById(R.id.praise_layout).performClick();
		// The count and icon change at once on click, before the server is checked.
		assertEquals("2", count.getText().toString());
		assertEquals(R.drawable.status_praise_down, shadowOf(row.findViewById(R.id.praise_image).getBackground()).getCreatedFromResId());
		StubServer server = Program.server();
		Program.waitFor(() -> liked(server, feed));
		// Both the current user and Carl are listed.
		assertTrue(Program.texts(likers(main, feed)).containsAll(java.util.List.of("user1000001", "Carl")));

		row.findViewById(R.id.praise_layout).performClick();
		assertEquals("1", count.getText().toString());
		assertEquals(R.drawable.status_praise, shadowOf(row.findViewById(R.id.praise_image).getBackground()).getCreatedFromResId());
		// Unliking removes the current user's like record.
		Program.waitFor(() -> !liked(server, feed));
		assertFalse(Program.texts(likers(main, feed)).contains("user1000001"));
	}

	/**
	 * True if any like matches both the feed and Program.myId(). The scan runs while holding the
	 * server's monitor.
	 */
	private static boolean liked(StubServer server, long feed) {
		synchronized (server) {
			for (JSONObject l : server.likes)
				if (l.optLong("feed_id") == feed && l.optLong("user_id") == Program.myId())
					return true;
			return false;
		}
	}

	/** The likers screen as the detail's liker list opens it, once loaded. */
	private static View likers(MainActivity main, long feed) {
		// A new screen per call, so each check sees the list loaded after the latest change.
		LikerActivity a = Robolectric.buildActivity(LikerActivity.class, new Intent(main, LikerActivity.class).putExtra("id", feed)).setup().get();
		// Carl is listed in both checks, so his name marks that the list has loaded.
		Program.waitFor(() -> Program.texts(a).contains("Carl"));
		return a.getWindow().getDecorView();
	}
}
