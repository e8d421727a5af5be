/*
 * Exercises the my-products screen: each action in a row's action list changes the product on the
 * stub server, and the list reloads to match. Three products are published for the app user and
 * one for another user, and only the three must be listed. Helpers find a row by its text, open
 * its action list through an item click on the ListView, and pick an entry from the latest dialog.
 * The actions covered are taking off and putting on sale, a failed re-listing after stock drops to
 * 0, sharing, preview, editing the price and deleting. After the last row is deleted, the empty
 * notice shows.
 */
package com.galletra.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.publish.PublishActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyProductsTest {
	@Test
	public void listsMyProductsAndTheActionsChangeTheServerAndReloadTheList() throws Exception {
		String mine = Program.login("1000001", "user1000001");
		String other = Program.login("2000002", "Other");
		// Shared name and value pairs for every product; publish puts the content pair in front of
		// them.
		String[] fields = { "price", "20", "stock", "2", "category", "[1,101]", "main_photo", "http://media-cdn.example/p.jpg", "commision", "10",
				"depreciation", "2", "express_fee", "1", "trade_mode", "3" };
		JSONObject lamp = publish(mine, "a lamp", fields), desk = publish(mine, "a desk", fields), vase = publish(mine, "a vase", fields);
		publish(other, "a camera", fields);
		MainActivity main = Program.start();
		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.container4).findViewById(R.id.myproduct_button).performClick();
		MyProductActivity my = Program.next(main, MyProductActivity.class);
		ListView list = (ListView) my.findViewById(R.id.my_goods_listview);
		Program.waitFor(() -> Program.texts(list).containsAll(List.of("a lamp", "a desk", "a vase")));
		assertFalse(Program.texts(list).contains("a camera"));

		// A listed product offers five actions; after 下架 its state on the server is 2 and the row
		// shows 已下架.
		assertEquals(List.of("分享", "下架", "预览", "编辑", "删除"), menu(list, "a lamp"));
		choose("下架");
		Program.waitFor(() -> state(lamp) == 2 && row(list, "a lamp").contains("已下架"));
		// An off-sale product offers only three actions; 上架 sets the state back to 1.
		assertEquals(List.of("上架", "编辑", "删除"), menu(list, "a lamp"));
		choose("上架");
		Program.waitFor(() -> state(lamp) == 1 && row(list, "a lamp").contains("已上架"));

		menu(list, "a desk");
		choose("下架");
		Program.waitFor(() -> row(list, "a desk").contains("已下架"));
		// With stock set to 0 directly on the server, putting the desk back on sale fails and its
		// state stays 2.
		Program.post("/product/update", mine, "product_id", desk.getString("product_id"), "stock", "0");
		menu(list, "a desk");
		choose("上架");
		Program.waitFor(() -> "上架失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, state(desk));

		menu(list, "a vase");
		choose("分享");
		// The share action opens a popup whose grid holds the targets; tapping the item at index 2
		// posts a feed that mentions the product.
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
		grid.getAdapter().getView(2, null, grid).performClick();
		Program.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (Program.server()) {
			assertTrue(Program.server().snsPosts.get(0).getString("text").contains("a vase"));
		}

		menu(list, "a vase");
		choose("预览");
		ProductDetailActivity detail = Program.next(my, ProductDetailActivity.class);
		assertEquals(vase.getLong("product_id"), detail.getIntent().getLongExtra("id", 0));

		menu(list, "a vase");
		choose("编辑");
		Program.waitFor(() -> shadowOf(my).peekNextStartedActivity() != null);
		Intent editIntent = shadowOf(my).peekNextStartedActivity();
		// External storage is marked mounted before the publish screen is created to edit the
		// product.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PublishActivity edit = Program.next(my, PublishActivity.class);
		((android.widget.EditText) edit.findViewById(R.id.price_edit)).setText("15");
		edit.findViewById(R.id.publish_button).performClick();
		Program.waitFor(edit::isFinishing);
		assertEquals(15.0, product(vase).getDouble("price"), 0);
		// The edit screen's result is returned with no data, and the list reloads with the new
		// price.
		shadowOf(my).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		Program.waitFor(() -> row(list, "a vase").contains("￥15.0"));

		menu(list, "a lamp");
		choose("删除");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Program.waitFor(() -> !Program.texts(list).contains("a lamp"));
		assertTrue(product(lamp).optBoolean("deleted"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// deleting the last ones leaves no row behind
		for (String left : List.of("a desk", "a vase")) {
			menu(list, left);
			choose("删除");
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Program.waitFor(() -> !Program.texts(list).contains(left));
		}
		// Once no row is left, the notice layout becomes visible.
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_goods_noticelayout).getVisibility());
	}

	/**
	 * Builds the post parameters as the content pair followed by the given fields, so the result
	 * has two more entries than fields.
	 */
	private static JSONObject publish(String token, String content, String... fields) {
		String[] params = new String[fields.length + 2];
		params[0] = "content";
		params[1] = content;
		System.arraycopy(fields, 0, params, 2, fields.length);
		return Program.post("/product/publish", token, params);
	}

	/**
	 * Finds the server's record with the same product_id while holding the server's lock; get()
	 * throws if none matches.
	 */
	private static JSONObject product(JSONObject published) {
		StubServer s = Program.server();
		synchronized (s) {
			return s.products.stream().filter(p -> p.optLong("product_id") == published.optLong("product_id")).findFirst().get();
		}
	}

	private static int state(JSONObject published) {
		return product(published).optInt("state");
	}

	/**
	 * Scans only the rows currently laid out as children and returns the first whose texts contain
	 * the content; otherwise fails with the list's texts.
	 */
	private static View rowView(ListView list, String content) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (Program.texts(list.getChildAt(i)).contains(content))
				return list.getChildAt(i);
		throw new AssertionError(content + " not in " + Program.texts(list));
	}

	private static List<String> row(ListView list, String content) {
		return Program.texts(rowView(list, content));
	}

	/** Taps the row and returns the items of the action list it opens. */
	private static List<String> menu(ListView list, String content) {
		View row = rowView(list, content);
		// The adapter position is the first visible position plus the row's child index, e.g. 3 +
		// 1 = 4 when the list is scrolled down three rows.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		ListView items = menuList();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			out.add(String.valueOf(items.getAdapter().getItem(i)));
		return out;
	}

	/**
	 * The action list is the first ListView in the latest dialog's window.
	 */
	private static ListView menuList() {
		return find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static ListView find(View v) {
		return Program.lists(v).get(0);
	}

	/**
	 * Clicks the first entry equal to the given text, passing no view and the index as the id;
	 * fails with the text if no entry matches.
	 */
	private static void choose(String item) {
		ListView items = menuList();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (item.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(item);
	}
}
