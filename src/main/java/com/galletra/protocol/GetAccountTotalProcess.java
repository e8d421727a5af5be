/*
 * Reads the account's frozen and current balances from top-level fields of the reply; both stay 0
 * until onResult runs.
 */
package com.galletra.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountTotalProcess extends BaseProcess{
	
	private final static String URL = "http://api.shopserver.example/account/get_total";

	@Override
	protected String getRequestUrl() {
		return URL;
	}
	
	private double mFrozen = 0;
	public double getFrozen(){
		return mFrozen;
	}

	private double mCurrent = 0;
	public double getCurrent(){
		return mCurrent;
	}
	
	@Override
	protected void onResult(JSONObject result) throws JSONException {
		// optDouble yields NaN for a missing or non-numeric field, so a partial reply replaces the
		// 0 default with NaN.
		mFrozen = result.optDouble("frozen");
		mCurrent = result.optDouble("current");
	}

}
