/*
 * Nine users like Bob's product. The product's detail shows nine liker entries, and clicking the
 * last one opens the likers list. Following a liker there must store a follow on the stub server
 * and change the button's text.
 */
package com.galletra.ui.sns;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.product.ProductDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class LikersTest {
	@Test
	public void likersRowOpensTheLikersAndFollowingOneChangesServerAndButton() throws Exception {
		String bob = Program.login("2000002", "Bob");
		String feed = Program.post("/product/publish", bob, "content", "a camera", "price", "12", "stock", "1", "category", "[1,101]").getString("feed_id");
		for (int i = 1; i <= 9; i++) {
			// Each loop logs in a new user, 3000001 to 3000009 named Liker1 to Liker9, who likes
			// the feed.
			Program.post("/sns_feed/like", Program.login("300000" + i, "Liker" + i), "feed_id", feed);
		}
		MainActivity main = Program.start();
		Program.waitFor(() -> Program.row(main.findViewById(R.id.container1), "a camera") != null);
		Program.row(main.findViewById(R.id.container1), "a camera").performClick();
		ProductDetailActivity detail = Program.next(main, ProductDetailActivity.class);
		ViewGroup likers = (ViewGroup) detail.findViewById(R.id.list_container);
		// All nine likers appear as child views of the container.
		Program.waitFor(() -> likers.getChildCount() == 9);
		likers.getChildAt(8).performClick();
		LikerActivity list = Program.next(detail, LikerActivity.class);
		// Waiting for two names means the list has loaded past its first entries.
		Program.waitFor(() -> Program.texts(list).contains("Liker9") && Program.texts(list).contains("Liker7"));

		TextView follow = (TextView) Program.row(list.getWindow().getDecorView(), "Liker8").findViewById(R.id.attention_button);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// Liker8's id is looked up on the server by name.
		long target = Program.server().users.stream().filter(u -> u.optString("name").equals("Liker8")).findFirst().get().getLong("id");
		// The follow must link the current user to Liker8.
		Program.waitFor(() -> Program.server().follows.stream().anyMatch(f -> f.optLong("from") == Program.myId() && f.optLong("to") == target));
		assertEquals("已关注", follow.getText().toString());
	}
}
