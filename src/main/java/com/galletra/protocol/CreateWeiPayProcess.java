/*
 * Sends a money amount to the weipay/create endpoint and keeps the "link" string from a reply with
 * a non-negative status.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateWeiPayProcess extends BaseProcess	{
	private static final String URL = "http://api.app-backend.example/index.php/weipay/create";

	private double mMoney = 0;

	private String mLink = "";

	public void setMoney(double value) {
		mMoney = value;
	}

	public String getLink() {
		return mLink;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// String.valueOf on a double always includes a decimal part: 10 becomes "10.0" and 12.5
		// becomes "12.5".
		params.add(new Pair<String, String>("money", String.valueOf(mMoney)));
		return params;
	}

	@Override
	protected void onResult(JSONObject result) throws JSONException {
		// optString leaves "" when the reply has no link.
		mLink = result.optString("link");
	}
}
