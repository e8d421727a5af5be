/*
 * Sends the stored weixin value to the server as a single weixin parameter.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class UpdateWeixinProcess extends BaseProcess {
	private static final String URL = "https://api.shop.example/index.php/user/update_weixin";
	private String mWeixin = "";
	/**
	 * Stored as given and read only in getInfoParameter, so a later call changes only the requests
	 * built afterwards.
	 */
	public void setWeixin(String value) {
		mWeixin = value;
	}
	
	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> userInfo = new ArrayList<Pair<String, String>>();
		userInfo.add(new Pair<String, String>("weixin", mWeixin));
		return userInfo;
	}
}
