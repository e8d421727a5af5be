/*
 * Fetches recommended products grouped by type: the reply's list holds group objects, each with a
 * type key and its own nested list of products. Each group becomes a Category whose products carry
 * only an id and a main photo. Groups are appended to categoryList on every successful reply, and
 * the list is never cleared.
 */
package com.galletra.protocol;

import com.galletra.model.Category;
import com.galletra.model.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendProductProcess extends BaseProcess {
	private static final String URL = "http://api.shopserver.example/product_list/recommend";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected int getMethod() {
		return 2;
	}

	/**
	 * Starts empty, so getCategoryList returns an empty list before any reply.
	 */
	private ArrayList<Category> categoryList = new ArrayList<Category>();

	public ArrayList<Category> getCategoryList() {
		return categoryList;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		if (!result.has("list")) {
			this.setStatus(-1);
			return;
		}

		JSONArray list = result.optJSONArray("list");
		if (list == null) {
			this.setStatus(-1);
			return;
		}

		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// Elements that are not objects are skipped, so the category count can be lower than
			// the list length.
			if (o == null){
				continue;
			}
			
			// The inner product array uses the same key name, list, as the outer group array.
			JSONArray array = o.optJSONArray("list");
			
			Category category = new Category();
			ArrayList<Product> products = new ArrayList<Product>();
			for(int j = 0; j < array.length(); j++){
				JSONObject json = array.optJSONObject(j);
				// Only id and main photo are filled; every other Product field keeps its default.
				Product product = new Product();
				product.setId(json.optLong("product_id"));
				product.setMainPhoto(json.optString("main_photo"));
				products.add(product);
			}
			
			category.setProductList(products);
			// The group's type string becomes the category key that identifies the group.
			category.setKey(o.optString("type"));
			categoryList.add(category);
			
		}

	}

}
