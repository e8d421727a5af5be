/*
 * Gives the buyer two unpaid orders with Bob, pays one from the balance, and has Bob ship it. The
 * test then opens the bought-orders list from the user tab. Cancelling the unpaid order must set
 * it to state 1. Confirming receipt of the shipped one must set it to state 50 and move Bob's
 * frozen 8 into his balance. Each detail screen's result is passed back by hand so the list
 * refreshes.
 */
package com.galletra.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BuyerOrdersTest {
	@Test
	public void buyerCancelsAnUnpaidOrderAndConfirmsAShippedOne() throws Exception {
		MainActivity main = Program.start();
		StubServer server = Program.server();
		String me = Program.myToken();
		String bob = Program.login("2000002", "Bob");
		String pen = Program.post("/product/publish", bob, "content", "a pen", "price", "5", "stock", "2", "trade_mode", "1").getString("product_id");
		String cup = Program.post("/product/publish", bob, "content", "a cup", "price", "8", "stock", "1", "trade_mode", "1").getString("product_id");
		JSONObject bobUser;
		synchronized (server) {
			// The balance covers the cup exactly: 8 for an item priced 8.
			Program.user(Program.myId()).put("current", 8.0);
			// bobUser is the server's own record of Bob, so later reads see the changes the server
			// makes to it.
			bobUser = Program.user(server.tokens.get(bob));
		}
		String address = Program.post("/address/add", me, "city", "X", "address", "Road 1").getString("id");
		String unpaid = Program.post("/order_buyer/create", me, "product_id", pen, "count", "1", "address", address, "transfer_method", "1").getString("order_id");
		String paid = Program.post("/order_buyer/create", me, "product_id", cup, "count", "1", "address", address, "transfer_method", "1").getString("order_id");
		// Pays the cup order from the balance for the full 8, with pay_method 0.
		Program.post("/pingplusplus/pingpay", me, "order_id", paid, "balance", "8", "pay_method", "0");
		Program.post("/order_seller/delivery", bob, "order_id", paid, "waybill_number", "YT9", "waybill_provider", "4");
		// Payment holds the 8 as Bob's frozen money until the buyer confirms receipt.
		assertEquals(8.0, bobUser.optDouble("frozen"), 0.001);

		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.container4).findViewById(R.id.buyed_button).performClick();
		OrderBuyedListActivity bought = Program.next(main, OrderBuyedListActivity.class);
		// The list must show the pen as unpaid and the cup as shipped.
		Program.waitFor(() -> Program.texts(bought).containsAll(List.of("a pen", "未支付", "a cup", "已发货")));

		Program.row(bought.getWindow().getDecorView(), "a pen").performClick();
		OrderDetailActivity penDetail = Program.next(bought, OrderDetailActivity.class);
		Program.waitFor(() -> Program.texts(penDetail).contains("取消订单"));
		// For an unpaid order, the left button cancels it without asking to confirm.
		penDetail.findViewById(R.id.left_button).performClick();
		Program.waitFor(penDetail::isFinishing);
		// The detail screen's result is passed back by hand, and the list reloads in response.
		shadowOf(bought).receiveResult(penDetail.getIntent(), shadowOf(penDetail).getResultCode(), null);
		Program.waitFor(() -> !Program.texts(bought).contains("未支付"));
		synchronized (server) {
			// Finds the cancelled order by its id, and its state must be 1.
			assertEquals(1, server.orders.stream().filter(o -> o.optString("id").equals(unpaid)).findFirst().get().optInt("state"));
		}

		Program.row(bought.getWindow().getDecorView(), "a cup").performClick();
		OrderDetailActivity cupDetail = Program.next(bought, OrderDetailActivity.class);
		Program.waitFor(() -> Program.texts(cupDetail).containsAll(List.of("确认收货", "查看物流信息")));
		// For a shipped order, the left button confirms receipt after a dialog.
		cupDetail.findViewById(R.id.left_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Program.waitFor(cupDetail::isFinishing);
		shadowOf(bought).receiveResult(cupDetail.getIntent(), shadowOf(cupDetail).getResultCode(), null);
		Program.waitFor(() -> Program.texts(bought).contains("已完成"));
		synchronized (server) {
			assertEquals(50, server.orders.stream().filter(o -> o.optString("id").equals(paid)).findFirst().get().optInt("state"));
			// Confirming receipt frees the frozen 8 into Bob's current balance: frozen goes from 8
			// to 0 and current from 0 to 8.
			assertEquals(0.0, bobUser.optDouble("frozen"), 0.001);
			assertEquals(8.0, bobUser.optDouble("current"), 0.001);
		}
	}
}
