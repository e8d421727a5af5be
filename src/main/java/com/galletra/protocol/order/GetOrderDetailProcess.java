/*
 * Fetches one order's details by id, which addGetParams appends to the URL as order_id. The reply
 * is rebuilt into an Order through Order.initForDetail.
 */
package com.galletra.protocol.order;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderDetailProcess extends BaseProcess {
	private final static String URL = "https://api.shop.example/order_common/get_info";
	
	private long orderId = 0;
	
	/**
	 * Until a reply is handled, getOrder returns this empty Order.
	 */
	private Order order = new Order();	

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
	protected void onResult(JSONObject result) throws JSONException {

		order = Order.initForDetail(result);	
		// The id is overwritten with the requested orderId, so the returned Order carries the id
		// that was asked for.
		order.setId(String.valueOf(orderId));
	}
	
	@Override
	protected void addGetParams(StringBuilder url) {
		url.append("&order_id=" + String.valueOf(orderId));
	}
	
	@Override
	protected int getMethod() {
		return 2;
	}

}
