/*
 * Fetches the message conversation list and builds a Notify for each element, copying the other
 * party's id, nick and head into a User. A successful reply replaces notifyList with a new list; a
 * reply without "list" keeps the old one.
 */
package com.galletra.protocol;

import com.galletra.model.Notify;
import com.galletra.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageListProcess extends BaseProcess {

	private static final String URL = "http://api.shopserver.example/message/get_list";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	/**
	 * Package-visible; starts empty so getNotifyList returns an empty list before any reply.
	 */
	ArrayList<Notify> notifyList = new ArrayList<Notify>();

	public ArrayList<Notify> getNotifyList() {
		return notifyList;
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

		// Replaced rather than cleared, so a list handed out earlier by getNotifyList keeps its
		// old contents.
		notifyList = new ArrayList<Notify>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);

			Notify notify = new Notify();
			
			notify.setId(json.optLong("id"));

			User user = new User();
			// The other party's id is read from the element's target field, not from a nested user
			// object.
			user.setId(json.optLong("target"));
			user.setName(json.optString("nick"));
			user.setHead(json.optString("head"));
			notify.setUser(user);

			notify.setContent(json.optString("message"));
			notify.setDirection(json.optBoolean("direction"));
			// Seconds from the reply become milliseconds, e.g. 60 becomes 60000.
			notify.setTime(json.optLong("time") * 1000);

			notifyList.add(notify);
		}
	}

	@Override
	protected int getMethod() {
		return 2;
	}

}
