/*
 * Shared base for notification lists: subclasses supply only the URL, and this class turns each
 * list element into a Notify carrying the acting user, an optional product and comment, a feed id,
 * content and a time in milliseconds. Results are appended to notifyList, which is never cleared.
 */
package com.galletra.protocol;

import com.galletra.model.Comment;
import com.galletra.model.Notify;
import com.galletra.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class GetNotifyListProcess extends BaseProcess {

	/**
	 * Package-visible and appended to across replies, so one instance accumulates every page it
	 * fetches.
	 */
	ArrayList<Notify> notifyList = new ArrayList<Notify>();

	public ArrayList<Notify> getNotifyList() {
		return notifyList;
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

		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);

			Notify notify = new Notify();

			User user = new User();
			JSONObject jsonUser = json.optJSONObject("user");
			user.setId(jsonUser.optLong("user_id"));
			user.setName(jsonUser.optString("name"));
			user.setHead(jsonUser.optString("head"));
			user.setVip(jsonUser.optBoolean("is_verify"));
			notify.setUser(user);

			// Product id and main photo are set only when the element has a product object.
			if (json.has("product")) {
				JSONObject jsonProduct = json.optJSONObject("product");
				notify.setProductId(jsonProduct.optLong("product_id"));
				notify.setMainPhoto(jsonProduct.optString("main_photo"));
			}

			// The feed id comes from the comment object when one exists, and from the element's
			// top level otherwise.
			if (json.has("comment")) {
				JSONObject jsonComment = json.optJSONObject("comment");

				Comment comment = new Comment();
				comment.setId(jsonComment.optLong("comment_id"));
				comment.setContent(jsonComment.optString("content"));
				
				notify.setFeedId(jsonComment.optLong("feed_id"));
				notify.setComment(comment);
				
			}else {
				notify.setFeedId(json.optLong("feed_id"));
			}
			
			// Checked last, so a nested feed's feed_id overrides the id set above; e.g. comment
			// feed_id 7 and feed feed_id 9 leave 9.
			if(json.has("feed")){
				JSONObject jsonFeed = json.optJSONObject("feed");
				notify.setFeedId(jsonFeed.optLong("feed_id"));
				notify.setContent(jsonFeed.optString("content"));
			}
			
			// Seconds become milliseconds, e.g. 90 becomes 90000.
			notify.setTime(json.optLong("time") * 1000);

			notifyList.add(notify);
		}
	}

}
