/*
 * Feed comment built from a server list entry and carried between screens as a Bundle. initForList
 * turns the server's timestamp from seconds into milliseconds and parses the author with
 * User.initForDetail. toBundle and fromBundle store the same five values, with the author nested
 * through User's own Bundle conversion.
 */
package com.galletra.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feed comment. parentName is "" for a top-level comment, else the name of the user replied to.
 */
public class Comment {
	private long id;
	private String content = "";
	private String parentName = "";
	private long time; // ms
	private User user = new User();

	/**
	 * Keys: comment_id, content, time (seconds), parent_name, user [User.detail] (required).
	 */
	public static Comment initForList(JSONObject json) throws JSONException {
		Comment self = new Comment();
		self.id = json.optLong("comment_id");
		self.content = json.optString("content");
		self.parentName = json.optString("parent_name");
		// Seconds to milliseconds: for example, 1500 becomes 1500000, and a missing time gives 0.
		self.time = json.optLong("time") * 1000;
		self.user = User.initForDetail(json.optJSONObject("user"));
		return self;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getParentName() {
		return parentName;
	}

	public long getTime() {
		return time;
	}

	public User getUser() {
		return user;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putString("content", content);
		bundle.putString("parentName", parentName);
		bundle.putLong("time", time);
		// The author goes as a nested Bundle so that fromBundle can hand it back to
		// User.fromBundle.
		bundle.putBundle("user", user.toBundle());
		return bundle;
	}

	public static Comment fromBundle(Bundle bundle) {
		// Null in gives null out rather than an empty comment.
		if (bundle == null)
			return null;
		Comment self = new Comment();
		// A missing id or time reads as 0.
		self.id = bundle.getLong("id");
		self.content = bundle.getString("content", "");
		self.parentName = bundle.getString("parentName", "");
		self.time = bundle.getLong("time");
		self.user = User.fromBundle(bundle.getBundle("user"));
		return self;
	}
}
