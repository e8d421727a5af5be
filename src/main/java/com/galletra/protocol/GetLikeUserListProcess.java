/*
 * Fetches the users who liked one feed, whose id comes from setId and goes out as feed_id. It
 * extends GetNotifyListProcess but overrides onResult, so the inherited notify list is not filled;
 * users go to userList, each built by User.initForDetail plus follow state and like time.
 */
package com.galletra.protocol;

import com.galletra.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLikeUserListProcess extends GetNotifyListProcess {
	private static final String URL = "http://api.shopserver.example"
			+ "/sns_feed_meta/like_users";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	private long id;

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Appended to on every successful reply and never cleared.
	 */
	private ArrayList<User> userList = new ArrayList<User>();

	public ArrayList<User> getUserList() {
		return userList;
	}

	@Override
	protected void addGetParams(StringBuilder sb) {
		sb.append("&feed_id=" + String.valueOf(id));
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
			JSONObject o = array.optJSONObject(i);

			User user = User.initForDetail(o);
			// Only is_follow equal to 1 counts as followed; a missing field reads as 0 and gives
			// false.
			user.setFollowed(o.optInt("is_follow") == 1);
			// Stored as received, without the seconds-to-milliseconds scaling the other list
			// parsers apply.
			user.setLikeTime(o.optLong("time"));
			userList.add(user);
		}
	}
	
	
	@Override
	protected int getMethod() {
		return 2;
	}
}
