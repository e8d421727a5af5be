/*
 * Checks the product detail screen for a product published with photos, a voice clip and a geo
 * point, then given one like and four comments. It covers the shown texts, the photo slots, the
 * liker row, voice playback through Robolectric's media player, the buy and share actions, and the
 * full comment list. The screen is reached through FindTabTest.openDetail. Each action's outcome
 * is read from the activity's started intents or from the latest popup window.
 */
package com.galletra.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.order.BuyActivity;
import com.galletra.ui.sns.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
	@Test
	public void detailShowsTheProductFromTheServerPlaysItsVoiceAndOpensBuyAndShare() throws Exception {
		String seller = Program.login("2000002", "Seller"), liker = Program.login("2000003", "Liker"), asker = Program.login("2000004", "Asker");
		JSONObject p = Program.post("/product/publish", seller, "content", "old guitar", "price", "120", "stock", "2", "depreciation", "1",
				"category", "[1,101]", "main_photo", "http://media-cdn.example/m.jpg", "voice", "http://media-cdn.example/v1.amr", "voice_length", "3",
				"photos", "[\"http://media-cdn.example/p1.jpg\",\"http://media-cdn.example/p2.jpg\"]",
				"geo", "{\"lat\":31.2404,\"lng\":121.4737,\"district\":\"Jingan\"}");
		Program.post("/sns_feed/like", liker, "feed_id", p.getString("feed_id"));
		for (String c : new String[] { "still there?", "what size?", "any scratches?", "can you ship?" })
			Program.post("/sns_feed/comment", asker, "feed_id", p.getString("feed_id"), "content", c);
		MainActivity main = Program.start();
		// openDetail opens the first product of the row, which here is the only product published.
		ProductDetailActivity detail = FindTabTest.openDetail(main, "数码");

		// Texts load asynchronously, so the test waits for the content before reading every text
		// at once.
		Program.waitFor(() -> Program.texts(detail).contains("old guitar"));
		List<String> texts = Program.texts(detail);
		for (String t : new String[] { "Seller", "￥120.00", "Jingan 1.1km", "￥120.0", "全新", "1.1km", "2" })
			assertTrue(t + " in " + texts, texts.contains(t));
		// The two extra photos fill attach_image1 and attach_image2, which leaves the third slot
		// gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.attach_image2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.attach_image3).getVisibility());

		ViewGroup likers = detail.findViewById(R.id.list_container);
		assertEquals(1, likers.getChildCount());
		likers.getChildAt(0).performClick();
		Intent user = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals((long) Program.server().tokens.get(liker), user.getBundleExtra("user").getLong("id"));

		// the clip is fetched from the server stand-in, keeping its path
		DataSource clip = DataSource.toDataSource(Program.server().baseUrl() + "/v1.amr");
		// The shadow player is given 3000 ms of media info for the clip's source. The create
		// listener captures the shadow of whichever player the screen builds.
		ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		View play = detail.findViewById(R.id.status_image_layout_playbutton);
		play.performClick();
		assertEquals(clip, player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.progressBar).getVisibility());
		// A second click on the same button stops the clip instead of restarting it.
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());

		detail.findViewById(R.id.buy_button).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		// The product id sits in a product bundle nested inside the status bundle.
		assertEquals(p.getLong("product_id"), buy.getBundleExtra("status").getBundle("product").getLong("id"));

		detail.findViewById(R.id.top_bar_right_layout).performClick();
		// The share button opens a ShareLayout, which is read back as the application's latest
		// popup window.
		assertTrue(shadowOf(detail.getApplication()).getLatestPopupWindow() instanceof ShareLayout);
		assertTrue(shadowOf(detail.getApplication()).getLatestPopupWindow().isShowing());
		detail.listView.setSelection(1);
		// every comment is listed, down to the oldest
		Program.waitFor(() -> Program.rows(detail.listView).size() == 4);
		// The fourth row holds the first comment posted, so the list runs newest first. Each row
		// reads as name, time label, text.
		assertEquals(List.of("Asker", "刚刚", "still there?"), Program.rows(detail.listView).get(3));
	}
}
