/*
 * Drives a user's page end to end against the in-process test server. It first seeds two users,
 * Bob and Carl, with posts, a like, a repost and follows. It then opens Bob's page from his row in
 * the main feed and checks the counts, the avatar, the like and repost tabs, follow and unfollow,
 * messaging, the share panel and the relation link to Carl's page. The steps reuse one
 * MainActivity and one UserActivity, so their order matters: for example, the unfollow expects the
 * count left by the follow. Server lists are read under the server's lock while the app may still
 * be changing them.
 */
package com.galletra.ui.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.message.ChatActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UserPageTest {
	@Test
	public void headerTabsFollowChatAndShareOfAUserPage() throws Exception {
		File head = File.createTempFile("head", ".png");
		// A 37 by 23 image, so the avatar check below can tell this upload apart by its width of
		// 37.
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", head);
		String bob = Program.login("2000002", "Bob"), carl = Program.login("2000003", "Carl");
		// Indexes 0 and 1 rely on the server listing users in login order, Bob before Carl.
		long bobId = Program.server().users.get(0).getLong("id"), carlId = Program.server().users.get(1).getLong("id");
		Program.post("/user/update_info", bob, "head", head.getPath());
		// Bob's own post gives his page a feed item and gives the main feed a row with his head to
		// click.
		Program.post("/product/publish", bob, "content", "bob camera", "price", "12", "stock", "1", "category", "[1,101]");
		String bike = Program.post("/product/publish", carl, "content", "carl bike", "price", "7", "stock", "1", "category", "[1,101]").getString("feed_id");
		String desk = Program.post("/product/publish", carl, "content", "carl desk", "price", "8", "stock", "1", "category", "[1,101]").getString("feed_id");
		// Bob likes the bike and reposts the desk, so his like tab and his repost tab each hold
		// exactly one of Carl's posts.
		Program.post("/sns_feed/like", bob, "feed_id", bike);
		Program.post("/sns_feed/repost", bob, "feed_id", desk, "content", "see this");
		// Carl following Bob makes Bob's follower count 1, and Bob following Carl makes his
		// following count 1.
		Program.post("/sns_relation/follow", carl, "target", String.valueOf(bobId));
		Program.post("/sns_relation/follow", bob, "target", String.valueOf(carlId));
		// The app's own account, user1000001, follows Carl, the name that the relation text on
		// Bob's row shows later.
		Program.post("/sns_relation/follow", Program.login("1000001", "user1000001"), "target", String.valueOf(carlId));
		MainActivity main = Program.start();
		// Sent to the app's own user, so the chat opened from Bob's page has this line to show.
		Program.post("/message/send", bob, "target", String.valueOf(Program.myId()), "message", "hi from bob");
		// The feed loads asynchronously, so the row must exist before its head can be clicked.
		Program.waitFor(() -> Program.row(main.findViewById(R.id.container1), "bob camera") != null);
		Program.row(main.findViewById(R.id.container1), "bob camera").findViewById(R.id.user_head).performClick();
		UserActivity page = Program.next(main, UserActivity.class);

		TextView followers = (TextView) page.findViewById(R.id.followers_text), following = (TextView) page.findViewById(R.id.attention_text);
		// Waiting for the post as well ensures the page has loaded before the following count is
		// read.
		Program.waitFor(() -> "1".equals(followers.getText().toString()) && Program.texts(page).contains("bob camera"));
		assertEquals("1", following.getText().toString());
		assertTrue(Program.texts(page).contains("Bob"));
		ImageView image = (ImageView) page.findViewById(R.id.user_image);
		// A width of 37 shows that the uploaded head was decoded, not a placeholder drawable.
		Program.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 37);

		page.findViewById(R.id.like_button).performClick();
		Program.waitFor(() -> Program.texts(page).contains("carl bike"));
		page.findViewById(R.id.trans_button).performClick();
		// Checking that the bike is gone proves that the repost tab replaced the like tab's list
		// rather than adding to it.
		Program.waitFor(() -> Program.texts(page).contains("carl desk") && !Program.texts(page).contains("carl bike"));

		page.findViewById(R.id.attention_layout).performClick();
		// The wait is on server state, so the count asserted next reflects a completed follow:
		// Carl plus the app's user gives 2.
		Program.waitFor(() -> follows(Program.myId(), bobId));
		assertEquals("2", followers.getText().toString());
		assertEquals("已关注", ((TextView) page.findViewById(R.id.attend_text)).getText().toString());
		// The second click toggles back to unfollow, returning the count to Carl's single follow.
		page.findViewById(R.id.attention_layout).performClick();
		Program.waitFor(() -> !follows(Program.myId(), bobId));
		assertEquals("1", followers.getText().toString());

		// The message button opens a chat with Bob, which must show his name and the message sent
		// earlier.
		page.findViewById(R.id.sms_layout).performClick();
		ChatActivity chat = Program.next(page, ChatActivity.class);
		Program.waitFor(() -> Program.texts(chat).containsAll(List.of("Bob", "hi from bob")));

		page.findViewById(R.id.top_bar_right_layout).performClick();
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		// button1 in the share panel must be hidden on this page.
		assertEquals(View.GONE, panel.getContentView().findViewById(R.id.button1).getVisibility());
		Program.waitFor(() -> Program.find(panel.getContentView(), "新浪微博") != null);
		((View) Program.find(panel.getContentView(), "新浪微博").getParent()).performClick();
		// The share stub completes at once, so success is judged by the server holding a post that
		// carries Bob's uid.
		Program.waitFor(() -> {
			synchronized (Program.server()) {
				return Program.server().snsPosts.stream().anyMatch(p -> p.toString().contains("uid=" + bobId));
			}
		});

		// the name link of a row's relation ("Carl 认识") opens Carl's page
		TextView relation = (TextView) Program.row(main.findViewById(R.id.container1), "bob camera").findViewById(R.id.status_header_relationtext);
		assertEquals("Carl 认识", relation.getText().toString());
		long t = SystemClock.uptimeMillis();
		// The touch at (2,2) lands at the start of the text, on Carl's name, and sends DOWN and UP
		// with the same time, as a tap.
		relation.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		relation.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, 2, 0));
		UserActivity carlPage = Program.next(main, UserActivity.class);
		Program.waitFor(() -> Program.texts(carlPage).containsAll(List.of("Carl", "carl bike", "carl desk")));

		// my own page opened by name offers neither follow nor message
		UserActivity mine = Robolectric.buildActivity(UserActivity.class, new Intent(main, UserActivity.class).putExtra("name", "user1000001")).setup().get();
		Program.waitFor(() -> Program.texts(mine).contains("自己"));
		// The follow and message actions are hidden on the user's own page.
		assertFalse(mine.findViewById(R.id.action_layout).isShown());
	}

	/**
	 * Checks the server's follow list for a from-to pair, under the same lock the server list is
	 * guarded by.
	 */
	private static boolean follows(long from, long to) {
		synchronized (Program.server()) {
			return Program.server().follows.stream().anyMatch(f -> f.optLong("from") == from && f.optLong("to") == to);
		}
	}
}
