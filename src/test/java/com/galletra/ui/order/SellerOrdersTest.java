/*
 * Plays the seller, who has two items sold to Bob: a desk paid online and a chair traded face to
 * face. From the sold-orders screen, the seller ships the desk and confirms the chair meeting.
 * Each detail screen's result is passed back through back so the list drops the handled order. The
 * test then checks the completed and shipped filters and the parcel tracking page. open and back
 * both use the sales field, so sales must be set first.
 */
package com.galletra.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galletra.Program;
import com.galletra.R;
import com.galletra.ui.MainActivity;
import com.galletra.ui.WebViewActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SellerOrdersTest {
	/**
	 * The sold-orders screen, set once in the test and then used by open and back.
	 */
	private OrderSelledActivity sales;

	@Test
	public void sellerShipsAnOrderConfirmsAFaceTradeAndTracksTheParcel() throws Exception {
		MainActivity main = Program.start();
		StubServer server = Program.server();
		// The seller's token after a phone number is bound, used to publish both items.
		String me = Program.bindPhone(Program.myToken());
		String bob = Program.login("2000002", "Bob");
		String desk = Program.post("/product/publish", me, "content", "a desk", "price", "40", "stock", "1", "trade_mode", "1").getString("product_id");
		String chair = Program.post("/product/publish", me, "content", "a chair", "price", "15", "stock", "1", "trade_mode", "2").getString("product_id");
		synchronized (server) {
			// Gives Bob 40, exactly the desk's price, so he can pay for it from his balance.
			Program.user(server.tokens.get(bob)).put("current", 40.0);
		}
		String address = Program.post("/address/add", bob, "city", "X", "address", "Road 1").getString("id");
		String online = Program.post("/order_buyer/create", bob, "product_id", desk, "count", "1", "address", address, "transfer_method", "1").getString("order_id");
		Program.post("/pingplusplus/pingpay", bob, "order_id", online, "balance", "40", "pay_method", "0");
		// The face-to-face order is created without an address.
		String face = Program.post("/order_buyer/create", bob, "product_id", chair, "count", "1", "transfer_method", "2").getString("order_id");

		main.findViewById(R.id.main_user_bottom).performClick();
		main.findViewById(R.id.container4).findViewById(R.id.saled_button).performClick();
		sales = Program.next(main, OrderSelledActivity.class);
		// The list must show the paid desk and the face-to-face chair.
		Program.waitFor(() -> Program.texts(sales).containsAll(List.of("a desk", "已支付", "a chair", "当面交易")));

		OrderDetailActivity detail = open("a desk");
		Program.waitFor(() -> Program.texts(detail).contains("去发货"));
		// On a paid online order, the left button opens the shipping form.
		detail.findViewById(R.id.left_button).performClick();
		OrderDeliveryActivity delivery = Program.next(detail, OrderDeliveryActivity.class);
		((TextView) delivery.findViewById(R.id.transfer_number_txt)).setText("SF123");
		// 其他 needs the company's name
		courier(delivery, 4);
		delivery.findViewById(R.id.delivery_button).performClick();
		// Choosing row 4 without a company name stops the form with this alert.
		assertEquals("请填写快递公司名称", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Row 0 is saved as waybill_provider 2, as checked below.
		courier(delivery, 0);
		delivery.findViewById(R.id.delivery_button).performClick();
		// Confirms the shipping in the dialog that follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Program.waitFor(delivery::isFinishing);
		// Passes the detail's result back to the sales screen.
		back(detail);
		synchronized (server) {
			JSONObject order = server.orders.stream().filter(o -> o.optString("id").equals(online)).findFirst().get();
			assertEquals(40, order.optInt("state"));
			assertEquals(2, order.optInt("waybill_provider"));
			assertEquals("SF123", order.optString("waybill_number"));
		}
		// Once shipped, the desk leaves this view of the list.
		Program.waitFor(() -> !Program.texts(sales).contains("a desk"));

		OrderDetailActivity faceDetail = open("a chair");
		// The face-to-face order offers the confirm-meeting action.
		Program.waitFor(() -> Program.texts(faceDetail).contains("已见面交易"));
		faceDetail.findViewById(R.id.left_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Program.waitFor(faceDetail::isFinishing);
		back(faceDetail);
		Program.waitFor(() -> !Program.texts(sales).contains("a chair"));
		synchronized (server) {
			// Confirming the meeting completes the order in one step, to state 50.
			assertEquals(50, server.orders.stream().filter(o -> o.optString("id").equals(face)).findFirst().get().optInt("state"));
		}

		// Switches to the completed filter, where the chair must now appear.
		sales.findViewById(R.id.order_manage_text3).performClick();
		Program.waitFor(() -> Program.texts(sales).containsAll(List.of("a chair", "已完成")));
		// Switches to the shipped filter, where the desk must now appear.
		sales.findViewById(R.id.order_manage_text2).performClick();
		Program.waitFor(() -> Program.texts(sales).containsAll(List.of("a desk", "已发货")));
		OrderDetailActivity shipped = open("a desk");
		Program.waitFor(() -> Program.texts(shipped).contains("查看物流信息"));
		// On a shipped order, the left button opens the tracking page in a WebView.
		shipped.findViewById(R.id.left_button).performClick();
		WebViewActivity web = Program.next(shipped, WebViewActivity.class);
		assertTrue(Program.texts(web).contains("运单号:SF123"));
		// The tracking URL carries the courier type and the waybill number typed earlier.
		assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().contains("type=shunfeng&postid=SF123"));
	}

	/**
	 * Waits until the list has a row with text and clicks that row at its adapter position. It
	 * returns the detail screen that the click opened.
	 */
	private OrderDetailActivity open(String text) {
		ListView list = sales.findViewById(R.id.order_manage_listview);
		Program.waitFor(() -> Program.row(list, text) != null);
		View row = Program.row(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
		return Program.next(sales, OrderDetailActivity.class);
	}

	/**
	 * Passes the detail's intent, result code and result intent back to the sales screen, as
	 * Android would when the detail finishes.
	 */
	private void back(Activity detail) {
		shadowOf(sales).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	/** Picks the courier at the given row of the company dialog. */
	private static void courier(Activity delivery, int row) {
		// Opens the company dialog; its list view is then clicked at the row with a null view, and
		// the row number is also passed as the id.
		delivery.findViewById(R.id.select_transfer_button).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, row, row);
	}
}
