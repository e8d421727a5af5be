/*
 * Walks the settings entries in one session. It binds and unbinds a social account, clears the
 * cache and temp folders, runs the version check, and opens the feedback and about screens. From
 * about's options menu it opens a test screen that submits a payment for an order set up through
 * direct server calls. Each step waits on visible text, toasts or logs because the app's requests
 * finish asynchronously. The last checks read the stub server's order to see that it stayed unpaid
 * after the payment result.
 */
package com.galletra.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.controller.ResourceController;
import com.galletra.protocol.BaseProcess;
import com.galletra.ui.AboutActivity;
import com.galletra.ui.MainActivity;
import com.galletra.ui.TestActivity;
import com.umeng.fb.ConversationActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void snsCacheUpdateFeedbackAboutAndPay() throws Exception {
		StubServer server = Program.server();
		MainActivity main = Program.start();
		SettingActivity settings = Program.settings(main);

		settings.findViewById(R.id.sns_layout).performClick();
		SnsActivity sns = Program.next(settings, SnsActivity.class);
		// The account list fills in after a request, so the row is looked up only once it appears.
		Program.waitFor(() -> Program.row(sns.getWindow().getDecorView(), "豆瓣") != null);
		Program.find(Program.row(sns.getWindow().getDecorView(), "豆瓣"), "绑定").performClick();
		Program.waitFor(() -> Program.texts(sns).contains("取消绑定"));
		// Once bound, the account's label gains a suffix that starts with two spaces and an
		// opening parenthesis.
		assertTrue(Program.texts(sns).stream().anyMatch(t -> t.startsWith("豆瓣  (")));
		Program.find(sns.getWindow().getDecorView(), "取消绑定").performClick();
		Program.waitFor(() -> Program.texts(sns).contains("豆瓣"));
		assertFalse(Program.texts(sns).contains("取消绑定"));

		// One file in each folder. The parent folders are created first, and createNewFile returns
		// false for an existing file, so the assertion also proves both files are new.
		File cached = new File(ResourceController.getCachePath(), "a.jpg"), tmp = new File(ResourceController.getTmpPath(), "b.jpg");
		cached.getParentFile().mkdirs();
		tmp.getParentFile().mkdirs();
		assertTrue(cached.createNewFile() && tmp.createNewFile());
		settings.findViewById(R.id.clear_layout).performClick();
		assertFalse(cached.exists() || tmp.exists());
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.check_layout).performClick();
		// This toast appears at once on click; the result toast replaces it after the check
		// completes.
		assertEquals("正在检测新版本", ShadowToast.getTextOfLatestToast());
		Program.waitFor(() -> "你的版本已是最新".equals(ShadowToast.getTextOfLatestToast()));

		settings.findViewById(R.id.advice_layout).performClick();
		Program.next(settings, ConversationActivity.class);

		settings.findViewById(R.id.about_layout).performClick();
		AboutActivity about = Program.next(settings, AboutActivity.class);
		assertTrue(Program.texts(about).contains("v1.0"));
		about.openOptionsMenu();
		TestActivity test = Program.next(about, TestActivity.class);
		// The test screen shows the current session token.
		assertTrue(Program.texts(test).contains(BaseProcess.getToken()));

		// Bob publishes a product at price 30 with stock 1. The logged-in user adds an address and
		// orders one item, and the returned order id is typed into the pay form.
		String bob = Program.login("2000002", "Bob");
		long product = Program.post("/product/publish", bob, "content", "a lamp", "price", "30", "stock", "1", "category", "[1,101]").getLong("product_id");
		long address = Program.post("/address/add", BaseProcess.getToken(), "province", "P", "city", "C", "district", "D", "address", "road",
				"name", "Ann", "phone", "13800000000", "postcode", "100000").getLong("id");
		String order = Program.post("/order_buyer/create", BaseProcess.getToken(), "product_id", "" + product, "count", "1",
				"transfer_method", "1", "address", "" + address).getString("order_id");
		((TextView) test.findViewById(R.id.test_pay_oid)).setText(order);
		((TextView) test.findViewById(R.id.test_pay_method)).setText("1");
		((TextView) test.findViewById(R.id.test_pay_balance)).setText("0");
		Program.find(test.getWindow().getDecorView(), "提交").performClick();
		// The payment result is written under the "test" log tag; any result line ends the wait,
		// and then its status must be 6001.
		Program.waitFor(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.startsWith("alipay result")));
		assertTrue(ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.startsWith("alipay result resultStatus={6001}")));
		// Reads the first stored order, the one created above; its unpaid amount stays 30.0, which
		// is price 30 times count 1.
		JSONObject ord = server.orders.get(0);
		assertEquals(10, ord.optInt("state"));
		assertEquals(30.0, ord.optDouble("unpayed"), 0.001);
	}
}
