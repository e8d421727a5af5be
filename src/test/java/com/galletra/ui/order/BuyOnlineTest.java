/*
 * Covers online buying of a product priced 12 with stock 3. First it checks the count stepper and
 * the address check. Then payUnpaid runs two orders through the payment activity without paying,
 * and each ends on the failure screen. A third order is paid from a balance of 50, after another
 * address and a memo are chosen. The test then checks the order, both users' money, the follow and
 * chat buttons on the success screen, and the order detail.
 */
package com.galletra.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.controller.operation.MyPayActivity;
import com.galletra.ui.MainActivity;
import com.galletra.ui.me.AddressListActivity;
import com.galletra.ui.message.ChatActivity;
import com.galletra.util.StringUtils;
import com.pingplusplus.android.PaymentActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BuyOnlineTest {
	@Test
	public void unpaidOrderFailsAndTheWalletPaysTheNextOne() throws Exception {
		String bob = Program.login("2000002", "Bob");
		Program.post("/product/publish", bob, "content", "a lamp", "price", "12", "stock", "3", "trade_mode", "1");
		MainActivity main = Program.start();
		StubServer server = Program.server();
		long bobId = server.tokens.get(bob);
		BuyActivity buy = Program.buy(main, "a lamp");
		TextView amount = buy.findViewById(R.id.amount_text2);
		// The count starts at 1, so minus has no effect here.
		buy.findViewById(R.id.minus_button).performClick();
		assertEquals("1", amount.getText().toString());
		// Three plus clicks stop at 3, the stock, rather than reaching 4; the minus after them
		// leaves 2, the count stored on the first order.
		for (int i = 0; i < 3; i++)
			buy.findViewById(R.id.plus_button).performClick();
		assertEquals("3", amount.getText().toString());
		buy.findViewById(R.id.minus_button).performClick();
		// Without a buyer address, the buy is refused on the device with a toast and no order
		// reaches the server.
		buy.findViewById(R.id.paypanel_container).findViewById(R.id.buy_button).performClick();
		assertEquals("首次购买请填写完整的收货人信息", ShadowToast.getTextOfLatestToast());
		assertTrue(server.orders.isEmpty());

		Program.fillAddress(buy.findViewById(R.id.address_container));
		// The first order, for 2 lamps.
		payUnpaid(buy);
		// A fresh buy screen for the second unpaid order, with its count left unchanged.
		payUnpaid(Program.buy(main, "a lamp"));
		synchronized (server) {
			assertEquals(2, server.orders.get(0).optInt("count"));
			assertEquals(10, server.orders.get(1).optInt("state"));
			// Gives the buyer 50 in balance; as in the other tests, the server lock is held while
			// its data is changed.
			Program.user(Program.myId()).put("current", 50.0);
		}

		// Adds a second address so that it can be picked on the address screen below.
		String road2 = Program.post("/address/add", Program.myToken(), "province", "P", "city", "C", "district", "D", "address", "Road 2", "name", "Me",
				"phone", "1", "postcode", "1").getString("id");
		BuyActivity again = Program.buy(main, "a lamp");
		// The buy screen shows the balance formatted by StringUtils.formatPrice inside its label.
		String balance = String.format("有闲余额（%s）", StringUtils.formatPrice(50, true));
		Program.waitFor(() -> Program.texts(again).contains(balance));
		// One plus click makes this order count 2, at 2 × 12 = 24.
		again.findViewById(R.id.plus_button).performClick();
		((TextView) again.findViewById(R.id.leave_message_edit)).setText("after 6pm");
		again.findViewById(R.id.address_container).performClick();
		AddressListActivity pick = Program.next(again, AddressListActivity.class);
		Program.waitFor(() -> Program.find(pick.getWindow().getDecorView(), "Road 2") != null);
		View row = Program.find(pick.getWindow().getDecorView(), "Road 2");
		// The text view itself may not handle clicks, so the search climbs to the nearest parent
		// that does.
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		// Returns the picker's result to the buy screen by hand; in Robolectric it is not
		// delivered on its own.
		shadowOf(again).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		again.findViewById(R.id.paypanel_container).findViewById(R.id.buy_button).performClick();
		Program.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		PaySuccessActivity success = Program.next(again, PaySuccessActivity.class);
		synchronized (server) {
			JSONObject order = server.orders.get(2);
			// With enough balance the order goes straight to state 30, and no payment activity is
			// needed.
			assertEquals(30, order.optInt("state"));
			assertEquals("after 6pm", order.optString("memo"));
			assertEquals(road2, order.optString("address_id"));
			// The buyer had 50, and 50 − 24 leaves 26.
			assertEquals(26.0, Program.user(Program.myId()).optDouble("current"), 0.001);
			// The seller's share is held as frozen money, equal to the 24 total.
			assertEquals(24.0, Program.user(bobId).optDouble("frozen"), 0.001);
		}
		assertTrue(Program.texts(success).contains("Bob"));
		success.findViewById(R.id.attention_button).performClick();
		// The follow goes through in the background, so the server's follow list is polled under
		// its lock.
		Program.waitFor(() -> {
			synchronized (server) {
				return server.follows.stream().anyMatch(f -> f.optLong("from") == Program.myId() && f.optLong("to") == bobId);
			}
		});
		success.findViewById(R.id.sms_text).performClick();
		// The chat screen receives the seller as a user bundle under friend.
		assertEquals(bobId, com.galletra.model.User.fromBundle(Program.next(success, ChatActivity.class).getIntent().getBundleExtra("friend")).getId());
		success.findViewById(R.id.detail_button).performClick();
		OrderDetailActivity detail = Program.next(success, OrderDetailActivity.class);
		Program.waitFor(() -> Program.texts(detail).contains("在线交易"));
		// The detail screen lists the count of 2 and the memo.
		assertTrue(Program.texts(detail).containsAll(java.util.List.of("2", "after 6pm")));
	}

	/**
	 * Places an order and follows it through the payment screen. The result that PaymentActivity
	 * sets on its own is handed back to the pay screen. The buy screen must then finish and lead
	 * to PayFailActivity.
	 */
	private static void payUnpaid(BuyActivity buy) {
		buy.findViewById(R.id.paypanel_container).findViewById(R.id.buy_button).performClick();
		Program.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
		MyPayActivity pay = Program.next(buy, MyPayActivity.class);
		// The pay screen starts PaymentActivity with its charge intent, and that activity is built
		// from the same intent.
		Intent charge = shadowOf(pay).getNextStartedActivity();
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		shadowOf(pay).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		Program.waitFor(buy::isFinishing);
		Program.next(buy, PayFailActivity.class);
	}
}
