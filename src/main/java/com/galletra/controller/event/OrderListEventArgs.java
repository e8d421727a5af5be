/*
 * Pairs an operation status with a list of orders for a listener; the list reference is kept as
 * passed and can be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.Order;

import java.util.ArrayList;

public class OrderListEventArgs extends StatusEventArgs {

	private ArrayList<Order> orders = null;

	public ArrayList<Order> getOrders() {
		return orders;
	}

	public OrderListEventArgs(OperErrorCode errCode, ArrayList<Order> orders) {
		super(errCode);
		this.orders = orders;
	}

}
