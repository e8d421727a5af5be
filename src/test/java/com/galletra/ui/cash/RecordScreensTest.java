package com.galletra.ui.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.model.Product;
import com.galletra.ui.product.ViewCountActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {
	@Test
	public void moneyRecordsAndShareLinkViewsOpenWithServerData() throws Exception {
		Program.start();
		StubServer server = Program.server();
		// The app user's token gets a bound phone the same way other clients' tokens do, and that
		// token is then used for every call made as the seller.
		String me = Program.bindPhone(Program.myToken());
		String bob = Program.login("2000002", "Bob");
		JSONObject p = Program.post("/product/publish", me, "content", "a lamp", "price", "12", "stock", "2");
		String pid = p.getString("product_id"), address = Program.post("/address/add", bob, "city", "X", "address", "Road 1").getString("id");
		// Under the server lock the buyer gets a balance of 20.0, enough to pay the price of 12,
		// and the seller's phone is set to the number whose SMS code the withdrawal later reads.
		synchronized (server) {
			Program.user(server.tokens.get(bob)).put("current", 20.0);
			Program.user(Program.myId()).put("phone", "13800000002");
		}
		String order = Program.post("/order_buyer/create", bob, "product_id", pid, "count", "1", "address", address, "transfer_method", "1").getString("order_id");
		// The buyer pays the order's whole price of 12 from the balance.
		Program.post("/pingplusplus/pingpay", bob, "order_id", order, "balance", "12", "pay_method", "0");
		Program.post("/order_seller/delivery", me, "order_id", order, "waybill_number", "W1", "waybill_provider", "2");
		Program.post("/order_buyer/confirm", bob, "order_id", order);
		Program.post("/fetch_cash/request", me);
		Program.post("/fetch_cash/submit", me, "type", "1", "code", server.smsCode("13800000002"), "balance", "5", "target", "me@mail.example", "name", "Me");
		// my own purchase, paid from the wallet and then cancelled, has no record type: it is not listed
		String pen = Program.post("/product/publish", bob, "content", "a pen", "price", "3", "stock", "1").getString("product_id");
		// A second address is added for the app user so the purchase has one; that purchase is
		// paid from the wallet with 3 and then cancelled.
		String mine = Program.post("/order_buyer/create", me, "product_id", pen, "count", "1", "address",
				Program.post("/address/add", me, "city", "X", "address", "Road 2").getString("id"), "transfer_method", "1").getString("order_id");
		Program.post("/pingplusplus/pingpay", me, "order_id", mine, "balance", "3", "pay_method", "0");
		Program.post("/order_buyer/cancel", me, "order_id", mine);

		CashRecordListActivity records = Robolectric.buildActivity(CashRecordListActivity.class).setup().get();
		Program.waitFor(() -> Program.texts(records).contains("提现"));
		List<String> texts = Program.texts(records);
		// Both records must show with their signed amounts, the withdrawal as -5.0 and the sale as
		// +12.0, each with a line naming the target or the buyer and product.
		assertTrue(texts.toString(), texts.containsAll(List.of("提现", "-5.0元", "提现到me@mail.example Me", "货款", "+12.0元", "Bob 购买我的宝贝 a lamp")));
		// Exactly two rows: the cancelled purchase adds none, and headers and footers are left out
		// of the count.
		assertEquals(2, Program.rows(Program.lists(records.getWindow().getDecorView()).get(0)).size());

		Program.post("/sns_feed/repost", bob, "feed_id", p.getString("feed_id"), "content", "look");
		synchronized (server) {
			// Share links owned by the app user get a view count of 3, and all others get 4.
			for (JSONObject s : server.shareLinks)
				s.put("view_count", s.optLong("user_id") == Program.myId() ? 3 : 4);
		}
		Product product = new Product();
		product.setId(Long.parseLong(pid));
		ViewCountActivity views = Robolectric.buildActivity(ViewCountActivity.class,
				new Intent().putExtra("product", product.toBundle())).setup().get();
		// The screen shows "7" once the two counts are summed, 3 + 4, and adopt_count_text then
		// shows the 4 set on the link the app user does not own.
		Program.waitFor(() -> Program.texts(views).contains("7"));
		assertEquals("4", ((android.widget.TextView) views.findViewById(R.id.adopt_count_text)).getText().toString());
	}
}
