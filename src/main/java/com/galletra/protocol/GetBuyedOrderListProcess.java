/*
 * Fetches an order list, building one Order per entry of the response's "list" array with
 * Order.initForBuyed.
 */
package com.galletra.protocol;

import com.galletra.model.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBuyedOrderListProcess extends BaseProcess {

	private static final String URL = "https://api.shop.example/order/my_buy";
	private ArrayList<Order> mOrders = new ArrayList<Order>();
	
	public ArrayList<Order> getOrders() {
		return mOrders;
	}
	
	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected void onResult(JSONObject root) throws JSONException {
		// A missing key or a non-array value both set status -1 and leave the list empty.
		if (!root.has("list")) {
			setStatus(-1);
			return;
		}
		JSONArray orderArr = root.optJSONArray("list");
		if (orderArr == null) {
			setStatus(-1);
			return;
		}
		
		for (int i=0; i<orderArr.length(); i++) {
			JSONObject obj = orderArr.getJSONObject(i);
			Order order = Order.initForBuyed(obj);
			// Orders are appended and never cleared, so reusing one instance adds to earlier
			// results.
			mOrders.add(order);
		}
	}
	
	@Override
	protected int getMethod() {
		return 2;
	}
}
