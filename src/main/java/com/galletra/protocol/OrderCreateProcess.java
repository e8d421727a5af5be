/*
 * Creates an order from a prepared Order and a balance, then reads back the new order id and the
 * seller's phone.
 */
package com.galletra.protocol;

import android.util.Pair;

import com.galletra.model.Order;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单
 */
public class OrderCreateProcess extends BaseProcess {
	
	private static final String URL = "https://api.shop.example/order/create2";
	private int type = 1;
	/**
	 * Must be set, with its product and address, before the request parameters are built.
	 */
	private Order order = null;
	private double balance;
	/**
	 * Null until a response with order_id has been parsed.
	 */
	private String phone;

	private long orderId;
	
	public String getPhone() {
		return phone;
	}
	
	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> contactInfo = new ArrayList<Pair<String, String>>();
		contactInfo.add(new Pair<String, String>("type", "1"));
		contactInfo.add(new Pair<String, String>("product_id", String.valueOf(order.getProduct().getId())));
		contactInfo.add(new Pair<String, String>("count", String.valueOf(order.getCount())));
		contactInfo.add(new Pair<String, String>("memo", order.getMemo()));
		contactInfo.add(new Pair<String, String>("address", String.valueOf(order.getAddress().getId())));
		contactInfo.add(new Pair<String, String>("pay_method", String.valueOf(order.getPayMethod())));
		contactInfo.add(new Pair<String, String>("transfer_method", String.valueOf(order.getTransMethod())));
		// String.valueOf renders the double, so a balance of 5 is sent as "5.0".
		contactInfo.add(new Pair<String, String>("balance", String.valueOf(balance)));
		return contactInfo;
	}

	@Override
	protected void onResult(JSONObject root) throws JSONException {
		// Without order_id the status becomes -1 and orderId keeps its default 0.
		if (!root.has("order_id")) {
			setStatus(-1);
			return;
		}
		
		orderId = root.optLong("order_id");
		// A response with order_id must also carry a seller object to supply the phone.
		phone = root.optJSONObject("seller").optString("phone");
	}
	
	public long getOrderId() {
		return orderId;
	}
	
	public void setOrder(Order order) {
		this.order = order;
	}
	
	public void setBalance(double balance) {
		this.balance = balance;
	}
}
