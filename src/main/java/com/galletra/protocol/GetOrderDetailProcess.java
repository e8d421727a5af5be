/*
 * Requests one order's detail by id and builds an Order from the whole response with
 * Order.initForDetail, once product, order and buyer are all present.
 */
package com.galletra.protocol;

import com.galletra.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderDetailProcess extends BaseProcess {
	private static final String URL = "https://api.shop.example/order/get_info";
	private long orderId = 0;
	private Order order = null;
	public GetOrderDetailProcess() {
		super();
	}
	
	public void setOrderId(long feedId) {
		this.orderId = feedId;
	}
	
	public Order getOrder() {
		return order;
	}
	
	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected void onResult(JSONObject root) throws JSONException {
		// If any of the three keys is missing, status becomes -1 and getOrder() stays null.
		if (!root.has("product")
				|| !root.has("order")
				|| !root.has("buyer")) {
			setStatus(-1);
			return;
		}

		order = Order.initForDetail(root);
	}
	
	@Override
	protected void addGetParams(StringBuilder sb) {
		// For example, orderId 42 appends &order_id=42.
		sb.append("&order_id=" + String.valueOf(orderId));
	}
	
	@Override
	protected int getMethod() {
		return 2;
	}
}
