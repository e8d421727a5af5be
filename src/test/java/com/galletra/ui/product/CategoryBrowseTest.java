/*
 * Publishes three products in child categories of category 1, plus one elsewhere, each with a
 * location. The user browses the first category from the find tab. Each child tab must list only
 * its own products, and the sort buttons must change the order of the all tab. The test then
 * checks that the child-category picker switches the pager and shows a product published later.
 * expect reads a page's list by its fragment tag and compares the texts in order.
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
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest {
	@Test
	public void childTabsListTheirProductsSortsChangeTheOrderAndThePickerSwitchesTab() {
		// Two sellers, so that following only A changes the relation sort.
		String a = Program.login("2000002", "A"), b = Program.login("2000003", "B");
		// All three share one longitude and differ only in latitude: laptop 31.24, phone 31.25,
		// camera 31.30.
		Program.post("/product/publish", a, "content", "phone", "price", "100", "stock", "1", "category", "[1,101]",
				"geo", "{\"lat\":31.25,\"lng\":121.4737,\"district\":\"x\"}");
		Program.post("/product/publish", b, "content", "laptop", "price", "300", "stock", "1", "category", "[1,102]",
				"geo", "{\"lat\":31.24,\"lng\":121.4737,\"district\":\"x\"}");
		Program.post("/product/publish", b, "content", "camera", "price", "200", "stock", "1", "category", "[1,103]",
				"geo", "{\"lat\":31.30,\"lng\":121.4737,\"district\":\"x\"}");
		// The toy is in category 2, so it must never show up here.
		Program.post("/product/publish", b, "content", "toy", "price", "5", "stock", "1", "category", "[2,202]");
		MainActivity main = Program.start();
		// A follows the signed-in user, which the relation sort checks at the end.
		Program.post("/sns_relation/follow", a, "target", String.valueOf(Program.myId()));
		main.findViewById(R.id.main_search_bottom).performClick();
		ListView rows = FindTabTest.find(main.findViewById(R.id.container2));
		Program.waitFor(() -> FindTabTest.row(rows, "数码") != null);
		while (shadowOf(main).getNextStartedActivity() != null);
		// The loop before this line empties the queue of started activities, so Program.next sees
		// the launch that this tap causes.
		FindTabTest.row(rows, "数码").findViewById(R.id.category_layout).performClick();
		FindActivity find = Program.next(main, FindActivity.class);

		// The tab strip shows the "all" tab followed by the three child categories in order.
		assertEquals(Arrays.asList("全部", "手机", "电脑", "相机"), Program.texts(find.findViewById(R.id.tabs)));
		// By default the newest comes first: camera, then laptop, then phone.
		expect(find, 0, "camera", "laptop", "phone");
		expect(find, 1, "phone");
		expect(find, 2, "laptop");
		expect(find, 3, "camera");
		find.findViewById(R.id.price_button).performClick();
		// The first price click sorts high to low: 300, 200, 100.
		expect(find, 0, "laptop", "camera", "phone");
		find.findViewById(R.id.price_button).performClick();
		// A second click sorts low to high: 100, 200, 300.
		expect(find, 0, "phone", "camera", "laptop");
		find.findViewById(R.id.distance_button).performClick();
		// By distance the order follows the rising latitude: 31.24, 31.25, 31.30.
		expect(find, 0, "laptop", "phone", "camera");
		find.findViewById(R.id.time_button).performClick();
		// Time sorting returns to newest first.
		expect(find, 0, "camera", "laptop", "phone");
		find.findViewById(R.id.relation_button).performClick();
		// By relation, the phone from A, who follows the user, comes first, and B's items follow
		// newest first.
		expect(find, 0, "phone", "camera", "laptop");

		// The tablet is published after the screen opened, so it shows only once child tab 2
		// reloads.
		Program.post("/product/publish", a, "content", "tablet", "price", "90", "stock", "1", "category", "[1,102]");
		find.findViewById(R.id.child_category_button).performClick();
		// The launch is read before Program.next so the same intent can carry the picker's result
		// back.
		Intent pick = shadowOf(find).peekNextStartedActivity();
		CategoryActivity picker = Program.next(find, CategoryActivity.class);
		ListView children = FindTabTest.find(picker.getWindow().getDecorView());
		assertEquals(Arrays.asList("手机", "电脑", "相机"), Program.texts(children));
		// Picks the second child; that child's tab is pager item 2, because item 0 is the all tab.
		children.performItemClick(children.getChildAt(1), 1, 0);
		shadowOf(find).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(2, ((ViewPager) find.findViewById(R.id.fragment_pager)).getCurrentItem());
		// The new tablet comes before the laptop, newest first.
		expect(find, 2, "tablet", "laptop");
	}

	/**
	 * Polls page's list until its comment_text values equal names in order.
	 */
	private static void expect(FindActivity find, int page, String... names) {
		List<String> want = Arrays.asList(names), got = new ArrayList<>();
		try {
			Program.waitFor(() -> {
				got.clear();
				// The tag is the one that FragmentPagerAdapter gives each page: the pager id
				// followed by the position.
				ListView list = FindTabTest.find(find.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragment_pager + ":" + page).getView());
				// A page not created yet leaves got empty instead of failing.
				for (int i = 0; list != null && i < list.getChildCount(); i++)
					got.add(((TextView) list.getChildAt(i).findViewById(R.id.comment_text)).getText().toString());
				return got.equals(want);
			});
		} catch (AssertionError e) {
			assertEquals(want, got);
		}
	}
}
