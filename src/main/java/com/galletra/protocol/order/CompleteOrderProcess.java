/*
 * Confirms that an order is complete. The online flag picks the buyer confirm endpoint or the
 * seller face-to-face confirm endpoint, and the order id is the only parameter.
 */
package com.galletra.protocol.order;

import android.util.Pair;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

public class CompleteOrderProcess extends BaseProcess {
	private Order mOrder;
	/**
	 * False by default, which selects order_seller/confirm_face, the same endpoint
	 * FaceTradeActionProcess uses when agree is true.
	 */
	private boolean isOnline = false;

	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setOrder(Order order) {
		this.mOrder = order;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.shop.example/" + (isOnline ? "order_buyer/confirm" : "order_seller/confirm_face");
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		params.add(new Pair<String, String>("order_id", String.valueOf(mOrder
				.getId())));

		return params;
	}
}
