/*
 * Checks that the Me tab shows the app user's profile and counts from the stub server, and that
 * each entry opens its screen. Before the app starts, two products are published and the profile
 * is updated with gender, location, WeChat id, bio and a head image. After the app starts, another
 * user follows the app user. The tab must show the summary line, the name and bio, a product count
 * of 2, 0 followed, a follower count of 1 and the head bitmap. Each entry is then clicked in turn
 * and the class of the activity it started is compared with the expected screen.
 */
package com.galletra.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.cash.MyCashActivity;
import com.galletra.ui.order.OrderBuyedListActivity;
import com.galletra.ui.order.OrderSelledActivity;
import com.galletra.ui.setting.SettingActivity;
import com.galletra.ui.sns.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	@Test
	public void showsMyProfileAndCountsFromTheServerAndEachEntryOpensItsScreen() throws Exception {
		File head = File.createTempFile("head", ".png");
		// A 7 by 5 image, whose width later tells the loaded head apart from any other drawable.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", head);
		String mine = Program.login("1000001", "user1000001");
		String other = Program.login("2000002", "Other");
		Program.post("/product/publish", mine, "content", "a lamp", "price", "5", "stock", "1", "category", "[1,101]");
		Program.post("/product/publish", mine, "content", "a desk", "price", "9", "stock", "1", "category", "[1,101]");
		// Gender 2 is shown as 女 in the tab's summary line.
		Program.post("/user/update_info", mine, "gender", "2", "location", "Hangzhou", "weixin", "wx9", "title", "likes bikes", "head", head.getPath());
		MainActivity main = Program.start();
		// The follow is posted after the app has started; the wait below checks that the tab's
		// follower count shows it.
		Program.post("/sns_relation/follow", other, "target", String.valueOf(Program.myId()));

		main.findViewById(R.id.main_user_bottom).performClick();
		View tab = main.findViewById(R.id.container4);
		Program.waitFor(() -> Program.texts(tab.findViewById(R.id.follower_text)).contains("1"));
		assertTrue(Program.texts(tab).contains("女 常住Hangzhou，微信号：wx9"));
		List<String> texts = Program.texts(tab);
		assertTrue(texts.toString(), texts.containsAll(List.of("user1000001", "likes bikes")));
		// Two products were published and the app user follows no one, giving 2 and 0.
		assertEquals("2", Program.texts(tab.findViewById(R.id.product_amount_text)).get(0));
		assertEquals("0", Program.texts(tab.findViewById(R.id.attention_amount_text)).get(0));
		ImageView headView = (ImageView) tab.findViewById(R.id.user_head).findViewById(R.id.img_head);
		Program.waitFor(() -> {
			Drawable d = headView.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
		});

		// ids and screens are parallel arrays; getNextStartedActivity removes each intent, so
		// every click is checked against only the activity it started.
		int[] ids = { R.id.top_bar_right_layout, R.id.user_info_layout, R.id.saled_button, R.id.buyed_button, R.id.liked_button,
				R.id.mypage_button, R.id.myproduct_button, R.id.mycash_button };
		Class<?>[] screens = { SettingActivity.class, UserEditActivity.class, OrderSelledActivity.class, OrderBuyedListActivity.class,
				LikedProductActivity.class, UserActivity.class, MyProductActivity.class, MyCashActivity.class };
		for (int i = 0; i < ids.length; i++) {
			tab.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
