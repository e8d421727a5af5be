/*
 * Fetches orders filtered by a state through GetOrderListProcess and publishes them in an
 * OrderListEventArgs under EventId.None. The state is read when process starts, so setState must
 * come first.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.OrderListEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Order;
import com.galletra.protocol.GetOrderListProcess;
import com.galletra.protocol.ResponseListener;

import java.util.ArrayList;

public class GetOrderListOperation extends DefaultProtocolOperation {

	private int mState;
	private ArrayList<Order> mOrders = new ArrayList<Order>();

	public int getState() {
		return mState;
	}

	public void setState(int value) {
		mState = value;
	}

	@Override
	public boolean process() {
		final GetOrderListProcess process = new GetOrderListProcess();
		process.setState(mState);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				// Orders are taken whether or not the request succeeded, replacing the initial
				// empty list before setStatus runs.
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
