/*
 * Checks the four notification sub-tabs of the message screen: each lists what another user did to
 * the app user, and tapping a row opens the matching screen. The app user publishes a product and
 * a text post, and Bob mentions them in a post and a comment, comments on the text post, likes the
 * product and follows them. open selects a sub-tab, waits for a list showing the given text, taps
 * its first row and returns the intent that was started. The assertions check the target class and
 * extras for each kind: mention, comment, like and follow.
 */
package com.galletra.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.model.User;
import com.galletra.protocol.BaseProcess;
import com.galletra.ui.MainActivity;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.sns.UserActivity;
import com.galletra.util.Const;

@RunWith(RobolectricTestRunner.class)
public class NotificationListsTest {
	@Test
	public void fourListsShowWhatOthersDidAndOpenIt() throws Exception {
		MainActivity main = Program.start();
		String bob = Program.login("3000002", "Bob");
		// The server's token map gives Bob's user id, later compared with the one in the follow
		// row's intent.
		long bobId = Program.server().tokens.get(bob);
		// The product is published with the token Program.bindPhone returns for the app user; its
		// feed and product ids are both checked below.
		JSONObject mine = Program.post("/product/publish", Program.bindPhone(BaseProcess.getToken()), "content", "old bike", "price", "30", "stock", "1", "category", "[1,101]");
		long feed = mine.getLong("feed_id"), product = mine.getLong("product_id");
		long text = Program.post("/sns_feed/publish_text", BaseProcess.getToken(), "content", "sunny lake").getLong("feed_id");
		Program.post("/product/publish", bob, "content", "a lamp for @" + Const.Application.getMyself().getName(),
				"price", "5", "stock", "1", "category", "[1,101]");
		// A mention inside a comment on the app user's product, which shows on the mention tab.
		Program.post("/sns_feed/comment", bob, "feed_id", "" + feed, "content", "@" + Const.Application.getMyself().getName() + " is it red?");
		// The comment's id is kept to match the commentId extra of the comment row's intent.
		long comment = Program.post("/sns_feed/comment", bob, "feed_id", "" + text, "content", "nice view").getLong("comment_id");
		Program.post("/sns_feed/like", bob, "feed_id", "" + feed);
		Program.post("/sns_relation/follow", bob, "target", "" + Program.myId());
		main.findViewById(R.id.main_msg_bottom).performClick();

		// an @ in a comment shows the text of the comment's feed, as an @ in a post does
		Intent at = open(main, 1, "old bike");
		// The mention in Bob's post is listed on the same tab as the comment mention.
		assertTrue(Program.texts(main.findViewById(R.id.container3)).contains("a lamp for @" + Const.Application.getMyself().getName()));
		assertEquals(ProductDetailActivity.class.getName(), at.getComponent().getClassName());
		assertEquals(feed, at.getLongExtra("feedId", 0));
		Intent said = open(main, 2, "nice view");
		assertEquals(comment, said.getLongExtra("commentId", 0));
		// a comment on a text post opens its detail by the feed (it has no product)
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, said).setup().get();
		Program.waitFor(() -> Program.texts(detail).contains("sunny lake"));
		Intent liked = open(main, 3, "喜欢了");
		assertEquals(ProductDetailActivity.class.getName(), liked.getComponent().getClassName());
		// A like row opens the detail by the product id rather than the feed id.
		assertEquals(product, liked.getLongExtra("id", 0));
		Intent followed = open(main, 4, "关注了你");
		assertEquals(UserActivity.class.getName(), followed.getComponent().getClassName());
		// A follow row opens the follower's page, with the user passed as a bundle.
		assertEquals(bobId, User.fromBundle(followed.getBundleExtra("user")).getId());
	}

	/** Picks the sub-tab, waits for the row with the text and taps it; returns what it started. */
	static Intent open(MainActivity main, int tab, String text) {
		// The sub-tab views are the children of the first child of the tabs view, picked by index.
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		strip.getChildAt(tab).performClick();
		ListView list = PrivateMessageTest.listShowing(main.findViewById(R.id.container3), text);
		assertTrue(Program.texts(list).contains("Bob"));
		// Taps the row at position 0, which may not be the one showing the text;
		// getNextStartedActivity then removes the intent it started.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return shadowOf(main).getNextStartedActivity();
	}
}
