/*
 * Fetches the seller's orders, filtered by a state value that addGetParams appends to the URL.
 * Each Order is built from the reply's list through Order.initForSaled.
 */
package com.galletra.protocol.order;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSelledOrderListProcess extends BaseProcess {

	private final static String URL = "https://api.shop.example/order_seller/get_list";
	/**
	 * Defaults to 0 when setState is never called, so state=0 is sent.
	 */
	private int mState;

	public void setState(int state){
		this.mState = state;
	}
	
	public ArrayList<Order> getOrders() {
		return mOrders;
	}

	/**
	 * Results accumulate across replies on one instance, because the list is never cleared.
	 */
	private ArrayList<Order> mOrders = new ArrayList<Order>();
	
	@Override
	protected String getRequestUrl() {
		return URL;
	}
	
	@Override
	protected void onResult(JSONObject result) throws JSONException {
		if(!result.has("list")) {
			this.setStatus(-1);
		} else {
			JSONArray array=result.optJSONArray("list");
			// A missing or non-array list sets status -1 and leaves mOrders unchanged.
			if(array==null) {
				this.setStatus(-1);
			} else {				
				for (int i = 0; i <array.length(); i++) {
					JSONObject o = array.getJSONObject(i);

					Order order = Order.initForSaled(o);						
					
					mOrders.add(order);
				}
			}
		}
	}
	
	@Override
	protected void addGetParams(StringBuilder url) {
		url.append("&state=" + String.valueOf(mState));
	}
	
	@Override
	protected int getMethod() {
		return 2;
	}
}
