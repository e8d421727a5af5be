/*
 * Fetches the orders the user bought. Each element of the reply's list array is turned into an
 * Order through Order.initForBuyed and collected for getOrders.
 */
package com.galletra.protocol.order;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取购得的列表
 */
public class GetBuyedOrderListProcess extends BaseProcess{

	private final static String URL = "https://api.shop.example/order_buyer/get_list";	
	public ArrayList<Order> getOrders() {
		return mOrders;
	}

	/**
	 * Never cleared, so handling a second reply on the same instance appends to the orders from
	 * the first.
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
			// A list key whose value is not an array also sets status -1, the same as a missing
			// key.
			if(array==null) {
				this.setStatus(-1);
			} else {				
				for (int i = 0; i <array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					
					Order order = Order.initForBuyed(o);			
					
					mOrders.add(order);
				}

			}
		}
	}
	
	@Override
	protected int getMethod() {
		return 2;
	}
}
