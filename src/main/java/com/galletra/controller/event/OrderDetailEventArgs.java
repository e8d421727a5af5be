/*
 * Pairs an operation status with a single Order; the order is stored as given and may be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Order;

public class OrderDetailEventArgs extends StatusEventArgs{

	private Order order;
	public Order getOrder() {
		return order;
	}
	public OrderDetailEventArgs(OperErrorCode errCode, Order order) {
		super(errCode);
		this.order = order;
	}


}
