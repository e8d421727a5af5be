/*
 * Publishes one product each by Bob, by the logged-in user and by Carl. From each feed's detail
 * share panel it deletes the user's own product and reports Bob's, and checks that the stub server
 * records the deletion and the report. Afterwards the home tabs are reloaded, and only Carl's
 * product must remain in the latest tab. menu opens a detail and taps a panel entry. The screen is
 * 2000dp high, so the home list has room to lay out many rows at once.
 */
package com.galletra.ui.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.View;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.product.ProductDetailActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeleteAndReportFeedTest {
	@Test
	public void deletingMyFeedAndReportingAnotherTakeThemOutOfTheLists() throws Exception {
		// The user's own token lets the test publish the lamp as the logged-in user.
		String me = Program.login("1000001", "user1000001"), bob = Program.login("2000002", "Bob");
		long camera = Program.post("/product/publish", bob, "content", "a camera", "price", "12", "stock", "1", "category", "[1,101]").getLong("feed_id");
		long lamp = Program.post("/product/publish", me, "content", "my lamp", "price", "5", "stock", "1", "category", "[1,101]").getLong("feed_id");
		Program.post("/product/publish", Program.login("2000003", "Carl"), "content", "a bike", "price", "9", "stock", "1", "category", "[1,101]");
		MainActivity main = Program.start();
		View home = main.findViewById(R.id.container1);
		Program.waitFor(() -> Program.texts(home).containsAll(List.of("a bike", "my lamp", "a camera")));

		ProductDetailActivity detail = menu(main, "my lamp", "删除");
		// The delete confirmation; it is kept so a newer dialog can be told apart later.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Program.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// Confirming the delete makes the detail screen start the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The server keeps the deleted feed and marks it with a deleted flag.
		assertTrue(Program.server().feeds.stream().anyMatch(f -> f.optLong("feed_id") == lamp && f.optBoolean("deleted")));

		ProductDetailActivity other = menu(main, "a camera", "举报");
		// Reporting shows a different dialog, detected by identity against the confirmation.
		Program.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		// The report records both the feed and the reporting user's id.
		assertTrue(Program.server().reports.stream().anyMatch(r -> r.optLong("feed_id") == camera && r.optLong("user_id") == Program.myId()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Program.waitFor(other::isFinishing);

		Program.find(home, "朋友").performClick();
		// indexOf differing from lastIndexOf means the text "a bike" occurs at least twice among
		// the home texts.
		Program.waitFor(() -> Program.texts(home).contains("a bike") && Program.texts(home).indexOf("a bike") != Program.texts(home).lastIndexOf("a bike"));
		Program.find(home, "最新").performClick();
		// Reloading the latest tab drops both the deleted and the reported product.
		Program.waitFor(() -> !Program.texts(home).contains("my lamp") && !Program.texts(home).contains("a camera"));
		assertTrue(Program.texts(home).contains("a bike"));
	}

	/** Opens the feed's detail from its row and taps the given entry of its share panel. */
	private static ProductDetailActivity menu(MainActivity main, String feed, String entry) {
		Program.row(main.findViewById(R.id.container1), feed).performClick();
		ProductDetailActivity detail = Program.next(main, ProductDetailActivity.class);
		// The buy button is enabled once the detail has loaded, and the share panel is opened only
		// after that.
		Program.waitFor(() -> detail.findViewById(R.id.buy_button).isEnabled());
		detail.findViewById(R.id.top_bar_right_layout).performClick();
		// The panel is read from the newest popup window the application shows.
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Program.find(panel, entry).performClick();
		return detail;
	}
}
