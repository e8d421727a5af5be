/*
 * Sends a seller's shipping details for an order: the order id, the waybill number and the
 * provider id, plus the company name only when the provider id is 1. setOrder must be called
 * before the parameters are built.
 */
package com.galletra.protocol.order;

import android.util.Pair;

import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;

import java.util.ArrayList;

public class DeliveryOrderProcess extends BaseProcess {
	private Order order;

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.shop.example/order_seller/delivery";
	}

	@Override
	protected ArrayList<Pair<String, String>> getInfoParameter() {
		// Pairs are added in a fixed order. waybill_provider is the int id turned into text by
		// concatenating it with an empty string, so 3 becomes "3". waybill_company is appended
		// last, and only when it applies.
		ArrayList<Pair<String, String>> infoParameter = new ArrayList<Pair<String, String>>();
		// order_id
		infoParameter.add(new Pair<String, String>("order_id", order.getId()));
		// waybill_number
		infoParameter.add(new Pair<String, String>("waybill_number", order
				.getWayBillNumber()));
		// waybill_provider
		infoParameter.add(new Pair<String, String>("waybill_provider", ""
				+ order.getWayBillCompanyId()));
		// provider id 1: company name is sent explicitly
		if (order.getWayBillCompanyId() == 1) {
			// waybill_company
			infoParameter.add(new Pair<String, String>("waybill_company", order
					.getWayBillCompanyName()));
		}
		return infoParameter;
	}
}
