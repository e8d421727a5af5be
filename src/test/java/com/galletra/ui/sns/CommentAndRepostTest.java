/*
 * Sets up Bob's product and Carl's comment on it through direct server calls. From the home list's
 * first row it then comments, replies to Carl from the detail screen, and reposts while also
 * commenting to the publisher. Each UI action is first checked in the stub server's comment or
 * feed list through stored. It is then checked on screen in the detail's comment list, the friends
 * feed and the user's page. type and send fill and submit the compose screen used for all three
 * actions.
 */
package com.galletra.ui.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.product.ProductDetailActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentAndRepostTest {
	@Test
	public void commentReplyAndRepostWithComment() throws Exception {
		String bob = Program.login("2000002", "Bob"), carl = Program.login("2000003", "Carl");
		long feed = Program.post("/product/publish", bob, "content", "a camera", "price", "12", "stock", "1", "category", "[1,101]").getLong("feed_id");
		Program.post("/sns_feed/comment", carl, "feed_id", String.valueOf(feed), "content", "is it new?", "repost", "0");
		MainActivity main = Program.start();
		StubServer server = Program.server();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_home_fragment_pager);
		// The pager's first list holds the tab where the product appears.
		ListView hot = Program.lists(pager).get(0);
		Program.waitFor(() -> hot.getChildCount() > 0 && Program.texts(hot.getChildAt(0)).contains("a camera"));
		// Selecting row 0 and idling lays the list out, so getChildAt(0) is the product's row.
		hot.setSelection(0);
		Program.idle(100);

		// comment from the row; an empty one is refused
		hot.getChildAt(0).findViewById(R.id.comment_layout).performClick();
		TransCommentActivity compose = Program.next(main, TransCommentActivity.class);
		send(compose);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());
		// Only Carl's seeded comment is stored, so the empty send made no request.
		assertEquals(1, server.comments.size());
		type(compose, "great camera");
		send(compose);
		assertTrue(compose.isFinishing());
		Program.waitFor(() -> stored(server, server.comments, "content", "great camera") != null);

		// the detail shows it; replying to another's comment there
		hot.getChildAt(0).performClick();
		ProductDetailActivity detail = Program.next(main, ProductDetailActivity.class);
		ListView comments = Program.lists(detail.getWindow().getDecorView()).get(0);
		// Two comments: the new one first, then Carl's, in the order the next assertion expects.
		Program.waitFor(() -> Program.rows(comments).size() == 2);
		assertEquals(List.of(List.of("user1000001", "刚刚", "great camera"), List.of("Carl", "刚刚", "is it new?")), Program.rows(comments));
		// Scrolls to the end so Carl's row is laid out as the last child view.
		comments.setSelection(comments.getCount() - 1);
		Program.idle(100);
		View carlsRow = comments.getChildAt(comments.getChildCount() - 1);
		assertTrue(Program.texts(carlsRow).contains("is it new?"));
		carlsRow.performClick();
		TransCommentActivity reply = Program.next(detail, TransCommentActivity.class);
		type(reply, "yes, new");
		send(reply);
		Program.waitFor(() -> Program.rows(comments).toString().contains("回复 Carl: yes, new"));
		JSONObject stored = stored(server, server.comments, "content", "yes, new");
		// The reply is linked to Carl's comment through parent_id.
		assertEquals(stored(server, server.comments, "content", "is it new?").getLong("comment_id"), stored.getLong("parent_id"));

		// repost from the row, also commenting to the publisher
		hot.getChildAt(0).findViewById(R.id.trans_layout).performClick();
		TransCommentActivity repost = Program.next(main, TransCommentActivity.class);
		CheckBox also = (CheckBox) repost.findViewById(R.id.checkbox);
		// The checkbox label names the feed's publisher.
		assertEquals("同时评论给Bob", also.getText().toString());
		also.setChecked(true);
		type(repost, "look at this");
		send(repost);
		Program.waitFor(() -> stored(server, server.feeds, "content", "look at this") != null);
		// With the box checked the repost is stored as a feed of type 2 and also as a comment on
		// the original feed.
		assertEquals(2, stored(server, server.feeds, "content", "look at this").getInt("type"));
		assertEquals(feed, stored(server, server.comments, "content", "look at this").getLong("feed_id"));

		// the repost shows in the friends feed and on my user page
		pager.setCurrentItem(1);
		ListView friend = Program.lists(pager).get(1);
		// The first friends row shows the reposter, the repost text and the publisher's name
		// followed by the original content.
		Program.waitFor(() -> Program.rows(friend).size() > 0 && Program.rows(friend).get(0).containsAll(List.of("user1000001", "look at this", "@Bob：a camera")));
		// Builds the first item after the list headers straight from the adapter; its image
		// container and the image inside must be equally wide.
		View box = friend.getAdapter().getView(friend.getHeaderViewsCount(), null, friend).findViewById(R.id.status_image_layout_tagimage_container);
		assertEquals(box.getLayoutParams().width, box.findViewById(R.id.tag_image_image).getLayoutParams().width);
		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.mypage_button).performClick();
		UserActivity page = Program.next(main, UserActivity.class);
		page.findViewById(R.id.trans_button).performClick();
		Program.waitFor(() -> Program.texts(page).contains("a camera"));
	}

	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.edit)).setText(text);
	}

	private static void send(Activity a) {
		((ViewGroup) a.findViewById(R.id.top_bar_right_layout)).getChildAt(0).performClick();
	}

	/**
	 * Returns the first entry whose key matches value and whose user_id is non-zero, or null.
	 * Entries without user_id read as 0 and are skipped. The scan runs while holding the server's
	 * monitor.
	 */
	private static JSONObject stored(StubServer server, List<JSONObject> list, String key, String value) {
		synchronized (server) {
			for (JSONObject o : list)
				if (value.equals(o.optString(key)) && o.optLong("user_id") != 0)
					return o;
			return null;
		}
	}
}
