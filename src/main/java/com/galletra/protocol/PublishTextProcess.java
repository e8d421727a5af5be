/*
 * Publishes a text-only feed post, sending the text given to the constructor unchanged as the
 * single "content" field.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class PublishTextProcess extends BaseProcess {
	private static final String URL = "http://api.app-backend.example/sns_feed/publish_text";

	private String mText;

	public PublishTextProcess(String text) {
		mText = text;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("content", mText));
		return params;
	}
}
