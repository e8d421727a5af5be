package com.galletra.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FindTabTest {
	@Test
	public void rowsShowServerProductsPerCategoryAndOpenDetailOrSearch() throws Exception {
		String other = Program.login("2000002", "Other");
		long pram = Program.post("/product/publish", other, "content", "a pram", "price", "30", "stock", "1", "category", "[2,203]").getLong("product_id");
		long toy = Program.post("/product/publish", other, "content", "a toy", "price", "5", "stock", "1", "category", "[2,202]").getLong("product_id");
		MainActivity main = Program.start();
		main.findViewById(R.id.main_search_bottom).performClick();
		ListView rows = find(main.findViewById(R.id.container2));
		while (shadowOf(main).getNextStartedActivity() != null);
		// The row may not be laid out until the server answers, so waitFor retries. clicked only
		// peeks at the started intent, which leaves it queued for getNextStartedActivity on the
		// next line.
		Program.waitFor(() -> row(rows, "母婴") != null && clicked(main, row(rows, "母婴"), R.id.product_image2));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(pram, detail.getLongExtra("id", 0));
		assertEquals(main.getDrawable(R.drawable.main_find_fragment_baby).getConstantState(), row(rows, "母婴").findViewById(R.id.category_image).getBackground().getConstantState());
		// Slot 1 holds the toy, published after the pram that sits in slot 2. Slot 3 has no
		// product, so its click starts nothing.
		row(rows, "母婴").findViewById(R.id.product_image1).performClick();
		assertEquals(toy, shadowOf(main).getNextStartedActivity().getLongExtra("id", 0));
		row(rows, "母婴").findViewById(R.id.product_image3).performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		rows.getChildAt(0).performClick();
		assertEquals(SearchProductActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the first product of the row's category from the find tab. */
	static ProductDetailActivity openDetail(MainActivity main, String category) {
		main.findViewById(R.id.main_search_bottom).performClick();
		ListView rows = find(main.findViewById(R.id.container2));
		while (shadowOf(main).getNextStartedActivity() != null);
		// Retries until the category row has loaded and its first slot has started an activity.
		// Program.next then takes that queued intent.
		Program.waitFor(() -> row(rows, category) != null && clicked(main, row(rows, category), R.id.product_image1));
		return Program.next(main, ProductDetailActivity.class);
	}

	static boolean clicked(MainActivity main, View row, int id) {
		row.findViewById(id).performClick();
		return shadowOf(main).peekNextStartedActivity() != null;
	}

	static View row(ListView rows, String name) {
		// Matches on the category_text label of each child and skips children without that view. A
		// null result means no row for that name is laid out yet.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.category_text);
			if (t != null && name.equals(t.getText().toString()))
				return rows.getChildAt(i);
		}
		return null;
	}

	static ListView find(View v) {
		return Program.lists(v).get(0);
	}
}
