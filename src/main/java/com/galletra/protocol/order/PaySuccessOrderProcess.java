/*
 * Asks the server whether an order's payment succeeded, sending the order id and exposing the
 * reply's success flag through isSuccess.
 */
package com.galletra.protocol.order;

import android.util.Pair;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessOrderProcess extends BaseProcess {

	private Order mOrder;
	/**
	 * Stays false until a reply is handled. A reply without a boolean success key also gives
	 * false, through optBoolean.
	 */
	private boolean mSuccess=false;

	public void setOrder(Order order) {
		this.mOrder = order;
	}
	
	public boolean isSuccess(){
		return mSuccess;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.shop.example/order_buyer/check_pay_success";
	}
	
	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> infoParameter = new ArrayList<Pair<String, String>>();
		// order_id
		infoParameter.add(new Pair<String, String>("order_id", mOrder.getId()));
		return infoParameter;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		mSuccess = result.optBoolean("success");
	}
}
