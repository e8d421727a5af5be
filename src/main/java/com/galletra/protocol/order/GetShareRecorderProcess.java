/*
 * Fetches share records and maps each list entry into an Order that wraps a Product and its
 * publishing User. Only display fields are filled: the publisher's name and head, the product's
 * content, main photo and state, and the order's view count, bargain count, time and bonus.
 * Results collect in mOrders for getOrders.
 */
package com.galletra.protocol.order;

import com.galletra.model.Order;
import com.galletra.model.Product;
import com.galletra.model.User;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareRecorderProcess extends BaseProcess {
	private final static String URL = "https://api.shop.example/share/get";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	public ArrayList<Order> getOrders() {
		return mOrders;
	}

	/**
	 * Never cleared, so repeated replies on one instance keep adding entries.
	 */
	private ArrayList<Order> mOrders = new ArrayList<Order>();

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		if (!result.has("list")) {
			this.setStatus(-1);
		} else {
			JSONArray array = result.optJSONArray("list");
			if (array == null) {
				this.setStatus(-1);
			} else {
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					User user = new User();
					user.setName(o.optJSONObject("publisher").optString("name"));
					user.setHead(o.optJSONObject("publisher").optString("head"));
					
					Product product = new Product();
					product.setPublisher(user);
					product.setContent(o.optJSONObject("product").optString("content"));
					product.setMainPhoto(o.optJSONObject("product").optString("main_photo"));
					product.setState(o.optJSONObject("product").optInt("state"));
					Order order = new Order();
					// Missing counts read as 0 through optInt.
					order.setViewCount(o.optInt("view_count"));
					order.setBargainCount(o.optInt("bargain_count"));
					// The time value is scaled by 1000, so 1500 becomes 1500000.
					order.setTime(o.optLong("time") * 1000);
					// A missing bonus reads as NaN through optDouble.
					order.setBonus(o.optDouble("bonus"));
					order.setProduct(product);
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
