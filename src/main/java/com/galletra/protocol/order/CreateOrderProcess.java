/*
 * Submits a new buyer order built from a filled Order model, then reads the new order id and the
 * seller's phone from the reply. setOrder must be called first, since getInfoParameter reads the
 * product, count, memo, address and transfer method from it. getOrderId and getPhone stay null
 * until a reply containing order_id has been handled.
 */
package com.galletra.protocol.order;

import android.util.Pair;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 创建订单
 */
public class CreateOrderProcess extends BaseProcess {
	private final static String URL = "https://api.shop.example/order_buyer/create";

	private String orderId;
	private String phone;
	private Order order = null;

	public String getOrderId() {
		return orderId;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> infoParameter = new ArrayList<Pair<String, String>>();
		// 【宝贝ID】
		infoParameter.add(new Pair<String, String>("product_id", String
				.valueOf(order.getProduct().getId())));
		// 【宝贝件数】
		infoParameter.add(new Pair<String, String>("count", String.valueOf(order
				.getCount())));
		// 【备注】
		infoParameter.add(new Pair<String, String>("memo", order.getMemo()));

		infoParameter.add(new Pair<String, String>("address", String
				.valueOf(order.getAddress().getId())));

		infoParameter.add(new Pair<String, String>("transfer_method", String
				.valueOf(order.getTransMethod())));

		return infoParameter;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		// A reply without order_id sets status -1 and leaves both orderId and phone unset.
		if (!result.has("order_id")) {
			this.setStatus(-1);
		} else {
			orderId = result.optString("order_id");
			// The phone is read from the nested seller object rather than from the top level of
			// the reply.
			phone = result.optJSONObject("seller").optString("phone");
		}
	}
}
