/*
 * Fetches a list of share records and builds each Order by hand from its entry. A User comes from
 * the publisher object, and a Product comes from the product object and is linked to that user.
 * The counts, time and bonus come from the entry itself.
 */
package com.galletra.protocol;

import com.galletra.model.Order;
import com.galletra.model.Product;
import com.galletra.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareRecorderProcess extends BaseProcess {

	private static final String URL = "https://api.shop.example/share/get";
	private long id;
	private ArrayList<Order> mOrders = new ArrayList<Order>();
	
	@Override
	protected String getRequestUrl() {
		return URL;
	}

	public ArrayList<Order> getOrders() {
		return mOrders;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	@Override
	protected void onResult(JSONObject root) throws JSONException {
		if (!root.has("list")) {
			setStatus(-1);
			return;
		}
		JSONArray orderArr = root.optJSONArray("list");
		if (orderArr == null) {
			setStatus(-1);
			return;
		}
		
		// A non-object element makes getJSONObject throw, which ends parsing with the earlier
		// orders already added.
		for (int i=0; i<orderArr.length(); i++) {
			JSONObject obj = orderArr.getJSONObject(i);
			
			User publisher = new User();
			// Each entry must hold publisher and product objects; absent scalar fields fall back
			// to the optString and optInt defaults.
			publisher.setName(obj.optJSONObject("publisher").optString("name"));
			publisher.setHead(obj.optJSONObject("publisher").optString("head"));
			
			Product product = new Product();
			product.setPublisher(publisher);
			product.setContent(obj.optJSONObject("product").optString("content"));
			product.setMainPhoto(obj.optJSONObject("product").optString("main_photo"));
			product.setState(obj.optJSONObject("product").optInt("state"));
			
			Order order = new Order();
			order.setViewCount(obj.optInt("view_count"));
			order.setBargainCount(obj.optInt("bargain_count"));
			// The raw time is scaled by 1000, so 1700 becomes 1700000.
			order.setTime(obj.optLong("time")*1000);
			order.setBonus(obj.optDouble("bonus"));
			order.setProduct(product);
			mOrders.add(order);
		}
	}
	
	@Override
	protected int getMethod() {
		return 2;
	}
}
