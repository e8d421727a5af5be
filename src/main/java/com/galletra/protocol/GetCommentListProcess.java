/*
 * Pages through the comments of one feed. addGetParams sends a page size of 25 with the cursor and
 * feed id set beforehand, and onResult turns each list element into a Comment through
 * Comment.initForList. Each successful reply replaces the comments rather than adding to them.
 */
package com.galletra.protocol;

import com.galletra.model.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentListProcess extends BaseProcess {

	private final static String URL = "http://api.shopserver.example"
			+ "/sns_feed_meta/comments";

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	/**
	 * Sent as set; nothing here advances it, so the caller sets it for every page.
	 */
	private int cursor = 0;

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}
	
	/**
	 * Stays 0 unless setFeedId is called before the request parameters are built.
	 */
	private long feedId = 0;
	
	public void setFeedId(long feedId){
		this.feedId = feedId;
	}

	private ArrayList<Comment> commentList = new ArrayList<Comment>();

	public ArrayList<Comment> getComments() {
		return commentList;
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

		// Shadows the field so that the new page is assigned only after the loop finishes.
		ArrayList<Comment> commentList = new ArrayList<Comment>();

		for (int i = 0; i < array.length(); i++){
			Comment comment = Comment.initForList(array.optJSONObject(i));
			commentList.add(comment);
		}

		this.commentList = commentList;
		
		
		
	}

	@Override
	protected void addGetParams(StringBuilder sb) {
		// 每页25条
		sb.append("&count=" + String.valueOf(25));
		// Cursor and feed id are read when the parameters are built, so setters must run before
		// that.
		sb.append("&cursor=" + String.valueOf(cursor));
		sb.append("&feed_id=" + String.valueOf(feedId));
	}

	@Override
	protected int getMethod() {
		return 2;
	}

}
