/*
 * Builds a request that completes one order, posting its id as order_id to an endpoint chosen by
 * trade mode.
 */
package com.galletra.protocol;

import android.util.Pair;

import java.util.ArrayList;

public class CompleteOrderProcess extends BaseProcess {

	private static final String URL = "https://api.shop.example/index.php/order/complete";
	private long id = 0;
	private int tradeMode = 0;
	public void setTradeMode(int tradeMode) {
		this.tradeMode = tradeMode;
	}
	public void setId(long id) {
		this.id = id;
	}
	@Override
	protected String getRequestUrl() {
		String url = "https://api.shop.example/order/";
		// A tradeMode of 2 picks complete_face; any other value, including the default 0, picks
		// complete_online.
		if (tradeMode == 2) {
			url += "complete_face";
		} else {
			url += "complete_online";
		}
		return url;
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> contactInfo = new ArrayList<Pair<String, String>>();
		// An id that was never set is sent as "0".
		contactInfo.add(new Pair<String, String>("order_id", String.valueOf(id)));
		return contactInfo;
	}

}
