/*
 * Sends the stored push id to the server as a single push_id parameter.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class SetPushIdProcess extends BaseProcess {
	private static final String URL = "https://api.shop.example/index.php/user/set_push_id";
	private String mPushId = "";
	/**
	 * Stored as given and read only in getInfoParameter, so set it before the parameters are
	 * built.
	 */
	public void setPushId(String value) {
		mPushId = value;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> userInfo = new ArrayList<Pair<String, String>>();
		userInfo.add(new Pair<String, String>("push_id", mPushId));
		return userInfo;
	}
	
}
