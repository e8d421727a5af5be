package com.galletra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.model.Tag;
import com.galletra.model.User;
import com.galletra.model.WeiPay;
import com.galletra.ui.cash.*;
import com.galletra.ui.order.OrderManageActivity;
import com.galletra.ui.product.*;
import com.galletra.ui.setting.*;
import com.galletra.ui.sns.FindFriendActivity;
import com.galletra.ui.user.*;

/** Each screen of the other versions brought into the build opens with its layout. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
	@Test
	public void everyScreenShowsItsLayout() throws Exception {
		Program.start();
		// A real PNG, blank and 40 by 30 pixels, is written to the app's cache dir so that screens
		// given "imagePath" can decode an actual file.
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String voice = new File(image.getParent(), "voice.amr").getPath();
		// No voice file is written; instead the shadow media player is told that this path lasts
		// 3000 ms with no preparation delay, so screens that play or measure it get a duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The status wraps an empty product, and the tag, user and location lists each hold one
		// item, so that list extras reach the screens non-empty.
		Status status = new Status();
		status.setProduct(new Product());
		ArrayList<Tag> tags = new ArrayList<>();
		tags.add(new Tag());
		ArrayList<User> users = new ArrayList<>();
		users.add(new User());
		ArrayList<String> locations = new ArrayList<>();
		locations.add("北京");
		Class<?>[] screens = { CountryListActivity.class, EnterActivity.class, ToolsActivity.class,
				CashRecorderListActivity.class, CashDepositActivity.class, TransRecActivity.class,
				OrderManageActivity.class, FindFriendActivity.class, ProductBuyActivity.class,
				ProductEditActivity.class, MainPhotoActivity.class, TabAddActivity.class, VoiceAddActivity.class,
				VocImageActivity.class, VocImgViewActivity.class, ImageCutActivity.class,
				SharePlatformsActivity.class, ExposureAndTransmitActivity.class, StoreSettingActivity.class,
				WeiPayGetMoneyActivity.class, WeiPaySuccessActivity.class, ChangeUserContentActivity.class,
				UserLocationActivity.class, WeiInputActivity.class, MyBonusActivity.class,
				ShareRecorderActivity.class, MyPhoneActivity.class, ContactListActivity.class,
				ContactSearchActivity.class };
		StringBuilder failed = new StringBuilder();
		for (Class<?> screen : screens) {
			// Every screen gets this same intent; the extras that a screen does not read go
			// unused.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("price", 12.5).putExtra("status", status.toBundle())
					.putExtra("product", new Product().toBundle()).putExtra("imagePath", image.getPath())
					.putExtra("voicePath", voice)
					.putParcelableArrayListExtra("tags", tags).putExtra("time", 3)
					.putExtra("weipay", new WeiPay().toBundle()).putExtra("content", "hello")
					.putStringArrayListExtra("locations", locations).putExtra("location", "北京")
					.putExtra("weixin", "wx").putParcelableArrayListExtra("nameList", users);
			// Catching Throwable per screen keeps the loop going past a crash in any screen's
			// setup, so the final message lists each failure and not just the first one.
			try {
				@SuppressWarnings("unchecked")
				Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
				ViewGroup content = activity.findViewById(android.R.id.content);
				// these three have no layout of their own
				boolean bare = screen == EnterActivity.class || screen == MainPhotoActivity.class || screen == VoiceAddActivity.class;
				// A screen counts as empty when the content frame has no child, or when its first
				// child has no children of its own; the three bare screens are only checked for
				// starting without throwing.
				if (!bare && (content.getChildCount() == 0 || ((ViewGroup) content.getChildAt(0)).getChildCount() == 0)) {
					failed.append(screen.getSimpleName()).append(": empty\n");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				failed.append(screen.getSimpleName()).append(": ").append(e).append('\n');
			}
		}
		// The assertion message holds one line per failed screen, giving its simple name and its
		// reason.
		assertTrue(failed.toString(), failed.length() == 0);
	}

	@Test
	public void productBuyPanelTakesOffTheBalanceWhileItIsChosen() throws Exception {
		Program.start();
		synchronized (Program.server()) {
			Program.user(Program.myId()).put("current", 30.0);
		}
		Status status = new Status();
		status.setProduct(new Product());
		// Worked case: with price 100 and a balance of 30, choosing online_button shows 70.42 due,
		// and then choosing xianpay_layout shows 100.60.
		status.getProduct().setPrice(100);
		ProductBuyActivity buy = Robolectric.buildActivity(ProductBuyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductBuyActivity.class).putExtra("status", status.toBundle())).setup().get();
		buy.findViewById(R.id.online_button).performClick();
		TextView due = buy.findViewById(R.id.needtopay_text);
		// The balance comes from a server request, so the due text is polled until it reads 70.42.
		Program.waitFor(() -> "70.42".equals(due.getText().toString()));
		buy.findViewById(R.id.xianpay_layout).performClick();
		// Right after xianpay_layout is tapped, the balance is no longer taken off and the due
		// shows 100.60 with no wait.
		assertEquals("100.60", due.getText().toString());
	}
}
