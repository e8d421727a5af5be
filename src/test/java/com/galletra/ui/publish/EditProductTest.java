package com.galletra.ui.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.me.MyProductActivity;
import com.galletra.ui.product.ProductDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class EditProductTest {
	/** Taps the row of my products that shows the text and picks the menu entry. */
	private static void menu(MyProductActivity mine, String row, String entry) {
		// Program.shows waits for the text, so the row exists before it is looked up.
		Program.shows(mine.getWindow().getDecorView(), row);
		View v = Program.row(mine.getWindow().getDecorView(), row);
		ListView list = (ListView) v.getParent();
		// An item click on the row's own list opens an alert dialog; the first list in that dialog
		// holds the menu entries.
		list.performItemClick(v, list.getPositionForView(v), 0);
		ListView items = Program.lists(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(0);
		int at = 0;
		// The entry's position is found by comparing each adapter item with the entry text.
		while (!entry.equals(items.getAdapter().getItem(at)))
			at++;
		items.performItemClick(null, at, 0);
	}

	@Test
	public void editedPriceReachesServerAndDetail() throws Exception {
		File uploads = Files.createTempDirectory("uploads").toFile();
		System.setProperty("galletra.upload.dir", uploads.getPath());
		// The bytes begin with the AMR file header, the same header PublishProductTest expects on
		// recorded voice uploads.
		byte[] voice = "#!AMR\nlamp voice".getBytes();
		Files.write(new File(uploads, "lamp.amr").toPath(), voice);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Program.start();
		// bindPhone returns the token used for publishing, and the test expects this product in
		// the current user's list.
		long id = Program.post("/product/publish", Program.bindPhone(Program.myToken()), "content", "old desk lamp", "price", "20", "stock", "1",
				"category", "[1,101]", "main_photo", "http://media-cdn.example/lamp.jpg", "depreciation", "2", "trade_mode", "3",
				"express_fee", "1", "commision", "10", "voice", "http://media-cdn.example/lamp.amr", "voice_length", "3").optLong("product_id");

		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.container4).findViewById(R.id.myproduct_button).performClick();
		MyProductActivity mine = Program.next(main, MyProductActivity.class);
		menu(mine, "old desk lamp", "编辑");
		// Peeking leaves the intent queued, so its request intent is kept for the result handed
		// back below and Program.next can still take it.
		Program.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
		ShadowActivity.IntentForResult toEdit = shadowOf(mine).peekNextStartedActivityForResult();
		PublishActivity edit = Program.next(mine, PublishActivity.class);
		EditText price = (EditText) edit.findViewById(R.id.price_edit);
		// The form is filled from the product: price reads 20.0, content is locked, and the
		// 3-second voice shows as 3''.
		assertEquals("20.0", price.getText().toString());
		assertFalse(edit.findViewById(R.id.content_edit).isEnabled());
		assertTrue(Program.texts(edit).contains("3''"));
		price.setText("25");
		edit.findViewById(R.id.oldnew_layout).performClick();
		// Item 0 of the condition dialog is stored as depreciation 1, replacing the 2 the product
		// was published with.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		edit.findViewById(R.id.publish_button).performClick();
		Program.waitFor(() -> {
			Program.idle(100); // the upload step polls on the main looper's clock
			return edit.isFinishing();
		});
		JSONObject p = Program.server().products.stream().filter(x -> x.optLong("product_id") == id).findFirst().get();
		assertEquals(25.0, p.optDouble("price"), 0);
		assertEquals(1, p.optInt("depreciation"));
		assertEquals("old desk lamp", p.optString("content"));
		assertEquals("http://media-cdn.example/lamp.jpg", p.optString("main_photo"));
		String url = p.optString("voice");
		// The last path segment of the voice URL names the uploaded file, which must hold the same
		// bytes placed in lamp.amr.
		assertArrayEquals(voice, Files.readAllBytes(new File(uploads, url.substring(url.lastIndexOf('/') + 1)).toPath()));

		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Robolectric delivers no activity result on its own, so the edit screen's result is
		// passed to my products by hand. The list then shows ￥25.0.
		shadowOf(mine).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Program.shows(mine.getWindow().getDecorView(), "￥25.0");
		menu(mine, "old desk lamp", "预览");
		ProductDetailActivity detail = Program.next(mine, ProductDetailActivity.class);
		// The detail screen shows the price with two decimals, where the list shows one.
		Program.shows(detail.getWindow().getDecorView(), "￥25.00");
	}
}
