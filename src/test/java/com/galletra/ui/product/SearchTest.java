/*
 * Runs a keyword search from the find tab and checks the result rows under each sort: default,
 * price twice, relation, distance and time. It then tries a keyword with no match and one that
 * contains an ampersand. Five products are published by two users at two geo points, and one of
 * those users follows the viewer, so each sort gives a distinct order of the two matches. expect
 * polls the list until its texts equal the wanted sequence.
 */
package com.galletra.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.sns.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Test
	public void keywordListsMatchesInTheChosenOrderAndRowsOpenTheDetail() throws Exception {
		String far = Program.login("2000002", "Far"), near = Program.login("2000003", "Near");
		// The two geo points differ by 0.09 degrees of latitude, about 10 km. That matches the gap
		// between the 11.1km and 1.1km shown for these products.
		long bike = Program.post("/product/publish", far, "content", "红色 自行车", "price", "50", "stock", "1", "category", "[8,802]",
				"geo", "{\"lat\":31.3304,\"lng\":121.4737,\"district\":\"x\"}").getLong("product_id");
		Program.post("/product/publish", near, "content", "红色 台灯", "price", "10", "stock", "1", "category", "[8,803]",
				"geo", "{\"lat\":31.2404,\"lng\":121.4737,\"district\":\"y\"}");
		Program.post("/product/publish", near, "content", "蓝色 杯子", "price", "1", "stock", "1", "category", "[8,803]");
		Program.post("/product/publish", near, "content", "白&黑 杯垫", "price", "2", "stock", "1", "category", "[8,803]");
		Program.post("/product/publish", near, "content", "白色 碗", "price", "3", "stock", "1", "category", "[8,803]");
		MainActivity main = Program.start();
		// Far follows the current user, and the relation sort below expects Far's bike first.
		Program.post("/sns_relation/follow", far, "target", String.valueOf(Program.myId()));
		main.findViewById(R.id.main_search_bottom).performClick();
		while (shadowOf(main).getNextStartedActivity() != null);
		// Child 0 of the find tab list opens SearchProductActivity, as FindTabTest checks.
		FindTabTest.find(main.findViewById(R.id.container2)).getChildAt(0).performClick();
		SearchProductActivity search = Program.next(main, SearchProductActivity.class);
		// The result list lives in the fragment inside the search screen, so it is looked up in
		// that fragment's view.
		ListView rows = FindTabTest.find(search.getSupportFragmentManager().findFragmentById(R.id.fragment).getView());

		((EditText) search.findViewById(R.id.search_edit)).setText("红色");
		// Clicking cancel_text runs the search with the typed keyword. 红色 matches two of the five
		// products.
		search.findViewById(R.id.cancel_text).performClick();
		expect(rows, "红色 台灯", "￥10.0", "1.1km", "红色 自行车", "￥50.0", "11.1km");
		// In the default order row 1 is the bike, so the bike's id must reach the detail intent.
		rows.getChildAt(1).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(bike, detail.getLongExtra("id", 0));
		rows.getChildAt(1).findViewById(R.id.user_head).performClick();
		Intent user = shadowOf(search).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("Far", user.getBundleExtra("user").getString("name"));

		// The first price click puts the dearer bike first. A second click reverses the order so
		// the cheaper lamp leads.
		search.findViewById(R.id.price_button).performClick();
		expect(rows, "红色 自行车", "￥50.0", "11.1km", "红色 台灯", "￥10.0", "1.1km");
		search.findViewById(R.id.price_button).performClick();
		expect(rows, "红色 台灯", "￥10.0", "1.1km", "红色 自行车", "￥50.0", "11.1km");
		search.findViewById(R.id.relation_button).performClick();
		expect(rows, "红色 自行车", "￥50.0", "11.1km", "红色 台灯", "￥10.0", "1.1km");
		search.findViewById(R.id.distance_button).performClick();
		expect(rows, "红色 台灯", "￥10.0", "1.1km", "红色 自行车", "￥50.0", "11.1km");

		((EditText) search.findViewById(R.id.search_edit)).setText("zebra");
		// With no match, the time sort leaves the list empty.
		search.findViewById(R.id.time_button).performClick();
		expect(rows);

		// a keyword with an ampersand is sent whole
		((EditText) search.findViewById(R.id.search_edit)).setText("白&黑");
		search.findViewById(R.id.cancel_text).performClick();
		Program.waitFor(() -> Program.rows(rows).size() == 1 && Program.rows(rows).get(0).contains("白&黑 杯垫"));
	}

	private static void expect(ListView rows, String... texts) {
		// The texts of all rows come as one flat list, so the wanted texts give title, price and
		// distance for each row in turn.
		List<String> want = Arrays.asList(texts);
		List<String> got = new ArrayList<>();
		// If the wait fails with an AssertionError, comparing want with the last texts read gives
		// a failure message that shows both lists.
		try {
			Program.waitFor(() -> {
				got.clear();
				got.addAll(Program.texts(rows));
				return got.equals(want);
			});
		} catch (AssertionError e) {
			assertEquals(want, got);
		}
	}
}
