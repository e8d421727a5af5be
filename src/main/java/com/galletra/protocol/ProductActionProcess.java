/*
 * Asks the server to put a product online, take it offline or delete it. setId picks the product
 * and setAction picks the action, and both are sent as decimal text.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class ProductActionProcess extends BaseProcess {
	private static final String URL = "http://api.shop.example/product/action";

	private long mId;
	private int mAction; // 1 online, 2 offline, 3 delete

	public void setId(long value) {
		mId = value;
	}

	public void setAction(int value) {
		// If setAction is never called, "0" is sent, which is none of the three listed codes.
		mAction = value;
	}

	@Override
	protected String getRequestUrl() {
		return URL;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("product_id", String.valueOf(mId)));
		params.add(new Pair<String, String>("action", String.valueOf(mAction)));
		return params;
	}
}
