/*
 * Fetches a single Order by id through GetOrderDetailProcess; setOrderId must precede process
 * because the id is copied into the process when it starts. A successful response stores the order
 * and complete publishes it in an OrderDetailEventArgs.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.OrderDetailEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Order;
import com.galletra.protocol.GetOrderDetailProcess;
import com.galletra.protocol.ResponseListener;

public class GetOrderDetailOperation extends DefaultProtocolOperation {

	private long orderId;
	private Order order;

	/**
	 * Without setOrderId the request goes out with id 0, and order stays null until a success.
	 */
	public GetOrderDetailOperation() {
		orderId = 0;
		order = null;
	}

	public void setOrderId(long value) {
		orderId = value;
	}

	@Override
	public boolean process() {
		final GetOrderDetailProcess process = new GetOrderDetailProcess();
		process.setOrderId(orderId);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String requestId) {
				setStatus(process.getStatus());
				if (isSuccess()) {
					order = process.getOrder();
				}
				notifyComplete();
			}
		});
		return true;
	}

	@Override
	protected void complete(OperErrorCode errCode) {
		super.complete(errCode);

		notifyEvent(EventId.None, new OrderDetailEventArgs(errCode, order));
	}
}
