/*
 * Lists the products of one publisher in one state, both set by setId and setState and sent as
 * publisher_id and state. Each reply element yields a Product from Product.initForDetail with its
 * share link, and a Feed holding the like, repost and comment counts from the nested feed object;
 * the two are paired in a Status. A successful reply replaces statusList.
 */
package com.galletra.protocol;

import com.galletra.model.Feed;
import com.galletra.model.Product;
import com.galletra.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyProductListProcess extends BaseProcess {
	private static final String URL = "http://api.shopserver.example/product/get/publisher";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	private ArrayList<Status> statusList = new ArrayList<Status>();

	public void setState(int state) {
		this.state = state;
	}

	private long id;

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Sent even when left at 0, unlike GetProductListProcess, which omits a zero state.
	 */
	private int state;

	public ArrayList<Status> getStatusList() {
		return statusList;
	}

	@Override
	protected void addGetParams(StringBuilder sb) {
		// Both values go out unconditionally, so an unset id is sent as publisher_id=0.
		sb.append("&publisher_id=" + String.valueOf(id));
		sb.append("&state=" + String.valueOf(state));
	}

	@Override
	protected int getMethod() {
		return 2;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		if (!result.has("list")) {
			this.setStatus(-1);
			return;
		}

		JSONArray array = result.optJSONArray("list");
		if (array == null) {
			this.setStatus(-1);
			return;
		}

		// Shadows the field; the new list is published only after all elements parsed.
		ArrayList<Status> statusList = new ArrayList<Status>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);

			Product product = Product.initForDetail(o);
			product.getShareLink().setLink(o.optString("share_link"));

			JSONObject jsonFeed = o.optJSONObject("feed");
			Feed feed = new Feed();
			feed.setId(jsonFeed.optLong("id"));
			feed.setCountLike(jsonFeed.optInt("like_count"));
			// The reply's repost_count is stored as the feed's trans count.
			feed.setCountTrans(jsonFeed.optInt("repost_count"));
			feed.setCountComment(jsonFeed.optInt("comment_count"));

			Status status = new Status();
			status.setProduct(product);
			status.setFeed(feed);
			statusList.add(status);
		}

		// Replaces, not merges, so each reply shows only the latest result.
		this.statusList = statusList;
	}

}
