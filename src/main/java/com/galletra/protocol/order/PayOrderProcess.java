/*
 * Requests payment for an order by sending its id, the wallet balance portion and the pay method.
 * It then reads the payment type from the reply and stores it back on the same Order. For a
 * nonzero type, the alipay object is kept as a JSON string returned by getParam.
 */
package com.galletra.protocol.order;

import android.util.Pair;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderProcess extends BaseProcess {
	private final static String URL = "https://api.shop.example/"
			+ "pingplusplus/pingpay";

	private Order order = null;
	/**
	 * Sent as text through String.valueOf, so 12.5 becomes "12.5" and the default 0 becomes "0.0".
	 */
	private double balance = 0;
	private String credential;

	public void setOrder(Order order) {
		this.order = order;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getParam() {
		return credential;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> infoParameter = new ArrayList<Pair<String, String>>();

		// 订单ID
		infoParameter.add(new Pair<String, String>("order_id", String
				.valueOf(order.getId())));
		
		// 钱包支付
		infoParameter.add(new Pair<String, String>("balance", String
				.valueOf(balance)));		
		
		// 支付方式
		infoParameter.add(new Pair<String, String>("pay_method", String
				.valueOf(order.getPayMethod())));
		
		
		return infoParameter;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		// This overwrites the pay method on the caller's Order, so the check below uses the type
		// from the reply, not the one that was sent.
		order.setPayMethod(result.optInt("type"));
				
		// pay method 0 comes without a payment credential
		if(order.getPayMethod() != 0)
			credential = result.getJSONObject("alipay").toString();
	}
}
