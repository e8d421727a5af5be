/*
 * Buys a product that Bob listed for face-to-face trade only. It checks that a refused order keeps
 * the buyer on the buy screen, and that an accepted order is stored with the right buyer, seller
 * and transfer type. The waiting screen must then show Bob's card. The two follow calls make Bob
 * and the buyer follow each other before the order is placed.
 */
package com.galletra.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BuyFaceToFaceTest {
	@Test
	public void faceToFaceOrderIsCreatedAndTheSellersCardShows() throws Exception {
		String bob = Program.login("2000002", "Bob");
		// trade_mode 2 is the value that makes the buy screen show the face-to-face-only notice
		// checked below.
		String bike = Program.post("/product/publish", bob, "content", "a bike", "price", "30", "stock", "1", "trade_mode", "2").getString("product_id");
		MainActivity main = Program.start();
		BuyActivity buy = Program.buy(main, "a bike");
		assertTrue(Program.texts(buy).contains("本单只支持当面交易"));
		// An address is filled first so that the buy button gets past address checks to the
		// server.
		Program.fillAddress(buy.findViewById(R.id.address_container));
		StubServer server = Program.server();
		String me = Program.myToken();
		// Follows are set both ways, so the waiting screen later lists Bob under the friends
		// heading.
		Program.post("/sns_relation/follow", bob, "target", String.valueOf(Program.myId()));
		Program.post("/sns_relation/follow", me, "target", String.valueOf(server.tokens.get(bob)));
		// an order the server refuses stays on this screen
		Program.post("/product/action", bob, "product_id", bike, "action", "2");
		buy.findViewById(R.id.paypanel_container).findViewById(R.id.buy_button).performClick();
		// The failure shows only as a toast.
		Program.waitFor(() -> "交易失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(buy).peekNextStartedActivity());
		// Action 1 puts the product back into a state where the server accepts the order.
		Program.post("/product/action", bob, "product_id", bike, "action", "1");
		buy.findViewById(R.id.paypanel_container).findViewById(R.id.buy_button).performClick();
		Program.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
		PayWaitingActivity waiting = Program.next(buy, PayWaitingActivity.class);
		// The lock stops the app's request threads from changing the server's lists while they are
		// read.
		synchronized (server) {
			JSONObject order = server.orders.get(0);
			assertEquals(Program.myId(), order.optLong("buyer_id"));
			assertEquals((long) server.tokens.get(bob), order.optLong("seller_id"));
			// The order's transfer type is 2, matching the product's trade mode.
			assertEquals(2, order.optInt("transfer_type"));
		}
		// Waits for the seller card to load.
		Program.waitFor(() -> Program.texts(waiting).contains("有闲好友"));
		assertTrue(Program.texts(waiting).containsAll(java.util.List.of("Bob", "卖家信息")));
	}
}
