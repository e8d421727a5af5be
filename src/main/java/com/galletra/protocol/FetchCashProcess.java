/*
 * Submits a cash withdrawal with a verification code, an amount, a target and a name. The reply is
 * handled by the base status and token logic only.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class FetchCashProcess extends BaseProcess	{
	private static final String URL = "http://api.app-backend.example/fetch_cash/submit";

	private double mBalance = 0;
	private String mVerifyCode = "";
  private String mTarget = "";
  private String mName = "";

	public void setBalance(double value) {
		mBalance = value;
	}

	public void setVerifyCode(String value) {
		mVerifyCode = value;
	}

  public void setTarget(String target) {
    mTarget = target;
  }

  public void setName(String name) {
    mName = name;
  }

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// "type" is always sent as "1", whatever the other fields hold.
		params.add(new Pair<String, String>("type", String.valueOf(1)));
		params.add(new Pair<String, String>("code", mVerifyCode));
		// The double is formatted by String.valueOf, so 50 is sent as "50.0".
		params.add(new Pair<String, String>("balance", String.valueOf(mBalance)));
    params.add(new Pair<String, String>("target", mTarget));
    params.add(new Pair<String, String>("name", mName));
		return params;
	}
}
