/*
 * Fetches an order list via GetBuyedOrderListProcess and publishes it, with the error code, in an
 * OrderListEventArgs under EventId.None once complete runs.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.OrderListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Order;
import com.galletra.protocol.GetBuyedOrderListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetBuyedOrderListOperation extends DefaultProtocolOperation {

	private ArrayList<Order> mOrders = new ArrayList<Order>();

	@Override
	public boolean process() {
		GetBuyedOrderListProcess process = new GetBuyedOrderListProcess();
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				// The orders are copied before the status is set or checked, so they replace the
				// initial empty list whether or not the request succeeded.
				mOrders = process.getOrders();
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);
		notifyEvent(EventId.None, new OrderListEventArgs(errCode, mOrders));
	}
}
