/*
 * Seeds the stub server with 24 filler products, two products with locations, a text post, a
 * repost and a follow, then checks the three home tabs. The latest tab shows only products, newest
 * first, gets a new item by pull-down and its next page from the last row. The friends tab mixes
 * product, text and repost rows, and its menus narrow and reformat it. The nearby tab orders
 * products by distance. pull sends the drag gesture and menu taps popup entries.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {
	@Test
	public void pagesLoadByPullPageOnAndFollowTheMenus() throws Exception {
		String me = Program.login("1000001", "user1000001"), bob = Program.login("2000002", "Bob"), carl = Program.login("2000003", "Carl");
		// 24 fillers plus the near lamp and the camera make 26 products, one more than the first
		// page of 25 rows.
		for (int i = 0; i < 24; i++)
			Program.post("/product/publish", carl, "content", "filler " + i, "price", "1", "stock", "1", "category", "[1,101]");
		Program.post("/product/publish", carl, "content", "near lamp", "price", "5", "stock", "1", "category", "[1,101]",
				"geo", "{\"lat\":31.231,\"lng\":121.474,\"district\":\"Huangpu\"}");
		JSONObject cam = Program.post("/product/publish", bob, "content", "a camera", "price", "12", "stock", "1", "category", "[1,101]",
				"geo", "{\"lat\":39.9,\"lng\":116.4,\"district\":\"Dongcheng\"}");
		Program.post("/sns_feed/publish_text", bob, "content", "hello text");
		Program.post("/sns_feed/repost", carl, "feed_id", cam.getString("feed_id"), "content", "nice one");
		Program.post("/sns_relation/follow", me, "target", String.valueOf(Program.server().users.get(1).getLong("id")) /* Bob */);
		MainActivity main = Program.start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_home_fragment_pager);

		// latest: products only, newest first; pulling down fetches a new one; the last row loads the next page
		ListView hot = Program.lists(pager).get(0);
		Program.waitFor(() -> Program.rows(hot).size() == 25);
		List<List<String>> rows = Program.rows(hot);
		assertTrue(rows.get(0).contains("a camera") && rows.get(1).contains("near lamp"));
		assertFalse(rows.toString().contains("hello text") || rows.toString().contains("nice one"));
		// Published after the list loaded, so only a refresh can bring it in.
		Program.post("/product/publish", bob, "content", "new phone", "price", "9", "stock", "1", "category", "[1,101]");
		hot.setSelection(0);
		Program.idle(100);
		pull(hot);
		Program.waitFor(() -> Program.rows(hot).get(0).contains("new phone"));
		hot.setSelection(hot.getCount() - 1);
		// 27 products now exist; loading the next page shows all 27, and the oldest, filler 0, is
		// last at index 26.
		Program.waitFor(() -> Program.rows(hot).size() == 27);
		assertTrue(Program.rows(hot).get(26).contains("filler 0"));
		hot.setSelection(0);
		Program.idle(100);
		hot.setSelection(hot.getCount() - 1);
		// Reaching the end again requests another page, which finds nothing.
		Program.waitFor(() -> "没有更多".equals(ShadowToast.getTextOfLatestToast()));

		// friends: product, text and repost rows; the left menu narrows it to the users I follow
		pager.setCurrentItem(1);
		ListView friend = Program.lists(pager).get(1);
		Program.waitFor(() -> Program.rows(friend).size() == 25);
		rows = Program.rows(friend);
		// Newest first: row 0 is Bob's new phone, then Carl's repost, Bob's text and Bob's camera.
		assertTrue(rows.get(1).containsAll(List.of("Carl", "nice one", "@Bob：a camera")));
		assertTrue(rows.get(2).containsAll(List.of("Bob", "hello text")));
		assertTrue(rows.get(3).containsAll(List.of("Bob", "a camera")));
		main.findViewById(R.id.top_menu_left).performClick();
		menu("只看一度好友");
		// Filtered to Bob, the user followed, three rows remain: new phone, text and camera,
		// newest first.
		Program.waitFor(() -> Program.rows(friend).size() == 3);
		assertTrue(Program.rows(friend).toString().matches(".*new phone.*hello text.*a camera.*"));
		main.findViewById(R.id.top_menu_right).performClick();
		menu("列表模式");
		Program.waitFor(() -> Program.rows(friend).size() == 2);
		// In list mode the camera row holds its content, its price with one decimal and a
		// distance.
		assertEquals(List.of("a camera", "￥12.0", "1067.2km"), Program.rows(friend).get(1));

		// nearby: products ordered by the distance from the stand-in location
		pager.setCurrentItem(2);
		ListView near = Program.lists(pager).get(2);
		// The near lamp comes first and the camera second.
		Program.waitFor(() -> Program.rows(near).size() > 2 && Program.rows(near).get(0).contains("near lamp"));
		assertTrue(Program.rows(near).get(1).contains("a camera"));
	}

	/**
	 * Drags down from y=10 through 60 to 400 and lifts, a 390 px pull. All events share down and
	 * event time t and go to the list's parent view.
	 */
	private static void pull(ListView v) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } })
			((View) v.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	private static void menu(String text) {
		((View) Program.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).getParent()).performClick();
	}
}
