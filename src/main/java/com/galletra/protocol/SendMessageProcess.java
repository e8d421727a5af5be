/*
 * Sends a text message to one user. setUserID picks the recipient, sent as decimal text under
 * "target", and setMessage supplies the text. Without setMessage the message goes as an empty
 * string, and without setUserID the target is "0".
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class SendMessageProcess extends BaseProcess {
	private static final String URL = "http://api.shopserver.example/message/send";

	private long mUserId;
	private String mMessage = "";

	public void setUserID(long value) {
		mUserId = value;
	}

	public void setMessage(String value) {
		mMessage = value;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("target", String.valueOf(mUserId)));
		params.add(new Pair<String, String>("message", mMessage));
		return params;
	}
}
