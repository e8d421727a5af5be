/*
 * Sends a phone number and a weixin value to the bind_phone_request endpoint as "phone" and
 * "weixin". Neither value is checked, so an unset field goes out as an empty string. Only the base
 * class's status and token handling apply to the reply.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class BindPhoneRequestProcess extends BaseProcess	{
	private static final String URL = "http://api.app-backend.example/user/bind_phone_request";

	private String mPhone = "";
	private String mWeixin = "";

	public void setPhone(String value) {
		mPhone = value;
	}

	public void setWeixin(String value) {
		mWeixin = value;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("phone", mPhone));
		params.add(new Pair<String, String>("weixin", mWeixin));
		return params;
	}
}
