/*
 * Walks the profile editor from the Me tab and checks that each edit reaches the stub server and
 * comes back to the tab. A static field on Gallery, a content provider registered under the media
 * authority, decides which file each gallery pick returns. Head and banner images are picked
 * through it, and the stored upload is compared byte for byte with the source. Bio and WeChat id
 * are saved from their own screens, and location goes through two nested screens. Choosing a
 * gender finishes the editor. Results are fed back to each parent by hand, since Robolectric does
 * not deliver them on its own.
 */
package com.galletra.ui.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
	/** The gallery: every picked image is the file at {@link #picked}. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets it before
		 * each pick, and a query while it is null fails.
		 */
		static File picked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked.getPath() });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not used: insert returns null and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void genderImagesBioPlaceAndWeixinReachTheServerAndShowOnTheMeTab() throws Exception {
		File uploads = Files.createTempDirectory("uploads").toFile();
		// Uploaded files land in this temp directory, where the loop below looks them up by name.
		System.setProperty("galletra.upload.dir", uploads.getPath());
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		MainActivity main = Program.start();
		main.findViewById(R.id.main_user_bottom).performClick();
		View tab = main.findViewById(R.id.container4);
		tab.findViewById(R.id.user_info_layout).performClick();
		// Kept so the editor's result can be returned to the main screen when the editor finishes.
		Intent editIntent = shadowOf(main).peekNextStartedActivity();
		UserEditActivity edit = Program.next(main, UserEditActivity.class);

		// keys and rows are parallel: each row's image goes to the server field of the same index.
		String[] keys = { "head", "banner" };
		int[] rows = { R.id.head_layout, R.id.page_background_layout };
		for (int i = 0; i < 2; i++) {
			File photo = File.createTempFile(keys[i], ".png");
			// Widths 6 and 7 make the two PNGs differ, so the byte check cannot pass by matching
			// the other upload.
			ImageIO.write(new BufferedImage(6 + i, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
			byte[] bytes = Files.readAllBytes(photo.toPath());
			Gallery.picked = photo;
			edit.findViewById(rows[i]).performClick();
			// Item 1 of the source dialog is the one that launches ACTION_PICK, as the next
			// assertion checks.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent pick = shadowOf(edit).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + i)));
			// the upload is polled every 100 ms, so the clock runs on while waiting
			Program.waitFor(() -> {
				Program.idle(100);
				return "修改成功".equals(ShadowToast.getTextOfLatestToast());
			});
			// Clearing toasts keeps the next pass from matching this pass's success toast.
			ShadowToast.reset();
			// The server stores a CDN URL; removing the prefix leaves the file name inside the
			// upload directory.
			String name = me().optString(keys[i]).substring("http://media-cdn.example/".length());
			assertArrayEquals(bytes, Files.readAllBytes(new File(uploads, name).toPath()));
		}

		edit.findViewById(R.id.user_content_layout).performClick();
		Intent bioIntent = shadowOf(edit).peekNextStartedActivity();
		UpdateContentActivity bio = Program.next(edit, UpdateContentActivity.class);
		((EditText) bio.findViewById(R.id.content_edit)).setText("");
		bio.findViewById(R.id.save_button).performClick();
		assertEquals("简介不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(bio.isFinishing());
		((EditText) bio.findViewById(R.id.content_edit)).setText("likes bikes");
		bio.findViewById(R.id.save_button).performClick();
		Program.waitFor(bio::isFinishing);
		assertEquals("likes bikes", me().optString("title"));
		// Delivering the bio screen's result is what updates the editor's content text.
		shadowOf(edit).receiveResult(bioIntent, shadowOf(bio).getResultCode(), shadowOf(bio).getResultIntent());
		assertEquals("likes bikes", ((android.widget.TextView) edit.findViewById(R.id.content_text)).getText().toString());

		edit.findViewById(R.id.weixin_layout).performClick();
		Intent wxIntent = shadowOf(edit).peekNextStartedActivity();
		UpdateWeixinActivity wx = Program.next(edit, UpdateWeixinActivity.class);
		((EditText) wx.findViewById(R.id.wei_input_edit)).setText("");
		wx.findViewById(R.id.save_button).performClick();
		assertEquals("微信号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) wx.findViewById(R.id.wei_input_edit)).setText("wx_77");
		wx.findViewById(R.id.save_button).performClick();
		Program.waitFor(wx::isFinishing);
		assertEquals("wx_77", me().optString("weixin"));
		shadowOf(edit).receiveResult(wxIntent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());

		edit.findViewById(R.id.location_layout).performClick();
		// both levels are the same screen, so Robolectric cannot tell their request codes apart by intent
		int provinceCode = shadowOf(edit).peekNextStartedActivityForResult().requestCode;
		UpdateLocationActivity provinces = Program.next(edit, UpdateLocationActivity.class);
		assertTrue(Program.texts(provinces).containsAll(java.util.List.of("江苏省", "广东省")));
		tap(provinces, "广东省");
		// The city screen's request code is taken the same way, before the screen is opened.
		int cityCode = shadowOf(provinces).peekNextStartedActivityForResult().requestCode;
		UpdateLocationActivity cities = Program.next(provinces, UpdateLocationActivity.class);
		assertTrue(Program.texts(cities).containsAll(java.util.List.of("广州市", "珠海市")));
		// The city list holds only the chosen province's cities; a Jiangsu city must not appear.
		assertFalse(Program.texts(cities).contains("南京市"));
		tap(cities, "深圳市");
		assertTrue(cities.isFinishing());
		// callOnActivityResult with the captured codes stands in for result delivery: cities
		// returns to provinces, which then finishes and returns to the editor.
		shadowOf(provinces).callOnActivityResult(cityCode, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertTrue(provinces.isFinishing());
		shadowOf(edit).callOnActivityResult(provinceCode, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
		// The server stores province and city joined by one space.
		Program.waitFor(() -> "广东省 深圳市".equals(me().optString("location")));

		edit.findViewById(R.id.gender_layout).performClick();
		// Item 0 is saved as gender 1, and picking it finishes the editor.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Program.waitFor(edit::isFinishing);
		assertEquals(1, me().optInt("gender"));
		shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The tab joins gender, location and WeChat id into one summary line, so all three edits
		// show up in it.
		Program.waitFor(() -> Program.texts(tab).contains("男 常住广东省 深圳市，微信号：wx_77"));
		assertTrue(Program.texts(tab).contains("likes bikes"));
	}

	/**
	 * Locks the server while streaming its users and returns the one whose id is the app user's;
	 * get() throws if there is none.
	 */
	private static JSONObject me() {
		synchronized (Program.server()) {
			return Program.server().users.stream().filter(u -> u.optLong("id") == Program.myId()).findFirst().get();
		}
	}

	/** Taps the row that shows the text. */
	private static void tap(Activity activity, String text) {
		// Climbs from the view showing the text to the nearest ancestor with a click listener; if
		// none has one, the climb fails at the root.
		View row = Program.find(activity.getWindow().getDecorView(), text);
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
	}
}
