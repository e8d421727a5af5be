/*
 * Checks that the liked-products screen, opened from the Me tab, lists only products the app user
 * liked and that a row opens that product's detail. Another user publishes a camera and a bike,
 * and the app user likes only the bike. The screen must show the bike and not the camera, and
 * tapping its row must open a detail screen whose id extra is the bike's product id.
 */
package com.galletra.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.product.ProductDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class LikedProductsTest {
	@Test
	public void listsTheProductsILikedAndARowOpensItsDetail() throws Exception {
		String mine = Program.login("1000001", "user1000001");
		String other = Program.login("2000002", "Other");
		Program.post("/product/publish", other, "content", "a camera", "price", "12", "stock", "1", "category", "[1,101]");
		JSONObject bike = Program.post("/product/publish", other, "content", "a bike", "price", "30", "stock", "1", "category", "[1,101]");
		// Only the bike is liked, so the camera must be absent from the list.
		Program.post("/sns_feed/like", mine, "feed_id", bike.getString("feed_id"));
		MainActivity main = Program.start();
		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.container4).findViewById(R.id.liked_button).performClick();
		LikedProductActivity liked = Program.next(main, LikedProductActivity.class);
		Program.waitFor(() -> Program.texts(liked).contains("a bike"));
		assertFalse(Program.texts(liked).contains("a camera"));

		// Starts at the first price text and climbs to the view whose parent is the ListView,
		// which is the row itself.
		View row = liked.findViewById(R.id.price_text);
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		row.performClick();
		ProductDetailActivity detail = Program.next(liked, ProductDetailActivity.class);
		// The detail screen receives the product id, not the feed id, in its id extra.
		assertEquals(bike.getLong("product_id"), detail.getIntent().getLongExtra("id", 0));
		Program.waitFor(() -> Program.texts(detail).contains("a bike"));
	}
}
