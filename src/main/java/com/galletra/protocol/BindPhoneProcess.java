/*
 * Sends a phone number and its verification code to the bind_phone endpoint as "phone" and "code".
 * There is no onResult override, so callers get only getStatus, getResult and the token refresh
 * from the base class.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class BindPhoneProcess extends BaseProcess	{
	private static final String URL = "http://api.app-backend.example/user/bind_phone";

	/**
	 * Sent as an empty string when the setter is not called.
	 */
	private String mPhone = "";
	private String mVerifyCode = "";

	public void setPhone(String value) {
		mPhone = value;
	}

	public void setVerifyCode(String value) {
		mVerifyCode = value;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("phone", mPhone));
		params.add(new Pair<String, String>("code", mVerifyCode));
		return params;
	}
}
