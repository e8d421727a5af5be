/*
 * Reports a feed item by id: setId chooses the item, which is sent as decimal text under
 * "feed_id", and if setId is never called the id sent is 0.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class ReportFeedProcess extends BaseProcess {
	private static final String URL = "http://api.app-backend.example/sns_feed/report";

	private long mId;

	public void setId(long value) {
		mId = value;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("feed_id", String.valueOf(mId)));
		return params;
	}
}
