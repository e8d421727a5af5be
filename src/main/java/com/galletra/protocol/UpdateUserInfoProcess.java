/*
 * Sends a single profile change as the request's only form field. The pair from setParam is added
 * as is, so its first element must be the server's field name and setParam must run before the
 * parameters are built.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class UpdateUserInfoProcess extends BaseProcess {
	private static final String URL = "http://api.app-backend.example/user/update_info";

	// one profile field per call: gender, location, weixin, title, head or banner
	private Pair<String, String> mParam;

	public void setParam(Pair<String, String> value) {
		mParam = value;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(mParam);
		return params;
	}
}
