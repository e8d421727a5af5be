/*
 * Reposts a feed item with optional added text, sent as the fields feed_id, content and comment.
 * The comment flag goes as "1" or "0" and defaults to "0"; the content defaults to an empty
 * string, and an unset feed id goes as "0".
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class StatusTransProcess extends BaseProcess {
	private static final String URL = "http://api.app-backend.example/sns_feed/repost";

	private long mFeedId;
	private boolean mComment;
	private String mContent = "";

	public void setFeedId(long value) {
		mFeedId = value;
	}

	public void setComment(boolean value) {
		mComment = value;
	}

	public void setContent(String value) {
		mContent = value;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("feed_id", String.valueOf(mFeedId)));
		params.add(new Pair<String, String>("content", mContent));
		params.add(new Pair<String, String>("comment", mComment ? "1" : "0"));
		return params;
	}
}
