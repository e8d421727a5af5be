package com.galletra.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.GridView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.sns.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void sharePanelSharesToPlatformsAndCopiesTheShortLink() throws Exception {
		String seller = Program.login("2000002", "Seller");
		JSONObject p = Program.post("/product/publish", seller, "content", "red chair", "price", "45", "stock", "1", "category", "[1,101]");
		ProductDetailActivity detail = FindTabTest.openDetail(Program.start(), "数码");
		Program.waitFor(() -> Program.texts(detail).contains("red chair"));

		GridView panel = panel(detail);
		tap(panel, 3, "分享成功");
		tap(panel, 2, "分享成功");
		JSONObject post = Program.server().snsPosts.get(Program.server().snsPosts.size() - 1);
		assertTrue(post.getString("text"), post.getString("text").contains("「red chair」，仅售45.00元") && post.getString("text").contains(p.getString("share_link")));
		tap(panel, 9, "分享成功");
		// The clipboard value must equal what shortening the same long link again returns, so the
		// endpoint has to give one short link per long link.
		assertEquals(shortLink(p.getString("share_link")), clip(detail));

		detail.findViewById(R.id.user_head).performClick();
		UserActivity user = Program.next(detail, UserActivity.class);
		// getView builds a fresh cell whose click runs the copy action. The clip is then polled,
		// not read once.
		panel(user).getAdapter().getView(9, null, null).performClick();
		String link = shortLink("http://www.appsite.example//user/detail?uid=" + Program.server().tokens.get(seller));
		Program.waitFor(() -> link.equals(clip(user)));
	}

	private static GridView panel(Activity activity) {
		activity.findViewById(R.id.top_bar_right_layout).performClick();
		ShareLayout share = (ShareLayout) shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		return share.getContentView().findViewById(R.id.gridview);
	}

	private static void tap(GridView panel, int cell, String toast) {
		// Recording the toast count before the tap lets the wait tell a new toast from an earlier
		// one with the same text.
		int shown = ShadowToast.shownToastCount();
		panel.getAdapter().getView(cell, null, panel).performClick();
		Program.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String clip(Activity activity) {
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Gives null when nothing has been copied yet.
		return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
	}

	private static String shortLink(String longLink) throws Exception {
		// Sends a fixed access_token and returns the url_short of the first entry in the urls
		// array.
		return Program.post("/2/short_url/shorten.json", null, "access_token", "t", "url_long", longLink).getJSONArray("urls").getJSONObject(0).getString("url_short");
	}
}
