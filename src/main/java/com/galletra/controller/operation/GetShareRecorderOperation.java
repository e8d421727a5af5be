/*
 * Fetches an Order list for one id through GetShareRecorderProcess and publishes it in an
 * OrderListEventArgs. The id must be set before process, which copies it into the request.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.OrderListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Order;
import com.galletra.protocol.GetShareRecorderProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetShareRecorderOperation extends DefaultProtocolOperation {

	private long id;
	private ArrayList<Order> mOrders;

	/**
	 * Starts with an empty list; the id defaults to 0.
	 */
	public GetShareRecorderOperation() {
		mOrders = new ArrayList<Order>();
	}

	public void setId(long value) {
		id = value;
	}

	@Override
	public boolean process() {
		final GetShareRecorderProcess process = new GetShareRecorderProcess();
		process.setId(id);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				// Orders replace the list on every response, whether or not the status is a
				// success.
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
