package com.galletra.controller;

import android.content.Context;

import com.galletra.controller.event.OrderDetailEventArgs;
import com.galletra.controller.event.OrderListEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.operation.OrderCreateOperation;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Order;
import com.galletra.protocol.order.CancelOrderProcess;
import com.galletra.protocol.order.CompleteOrderProcess;
import com.galletra.protocol.order.DeliveryOrderProcess;
import com.galletra.protocol.order.FaceTradeActionProcess;
import com.galletra.protocol.order.GetBuyedOrderListProcess;
import com.galletra.protocol.order.GetOrderDetailProcess;
import com.galletra.protocol.order.GetSelledOrderListProcess;
import com.galletra.protocol.order.GetShareRecorderProcess;
import com.galletra.util.Const;

/**
 * Order operations for buyer and seller flows. The list methods run a list process and wrap the
 * caller's listener so it receives OrderListEventArgs pairing the status code with the process's
 * orders. The action methods configure a process from the given order and pass the listener
 * straight through runDefaultOperation. Creation is different: it uses an OrderCreateOperation
 * built with a Context. Detail lookup reports OrderDetailEventArgs.
 */
public class OrderController extends BaseController {

	public void listSell(int state, final EventListener listener) {
		final GetSelledOrderListProcess process = new GetSelledOrderListProcess();
		// The state value is forwarded to the process as a filter for sold orders.
		process.setState(state);
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				// The listener always receives EventId.None; the outcome is carried only by the
				// status code in the args.
				listener.onEvent(EventId.None,
						new OrderListEventArgs(StatusEventArgs.getCode(e), process.getOrders()));
			}
		});
	}

	public void listBuy(final EventListener listener) {
		final GetBuyedOrderListProcess process = new GetBuyedOrderListProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				listener.onEvent(EventId.None,
						new OrderListEventArgs(StatusEventArgs.getCode(e), process.getOrders()));
			}
		});
	}

	public void listShared(long shareId, final EventListener listener) {
		final GetShareRecorderProcess process = new GetShareRecorderProcess();
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				listener.onEvent(EventId.None,
						new OrderListEventArgs(StatusEventArgs.getCode(e), process.getOrders()));
			}
		});
	}

	/**
	 * Creation bypasses runDefaultOperation. Order, balance and listener must all be set before
	 * process() starts the operation.
	 */
	public void create(Context context, Order order, double balance, EventListener listener) {
		OrderCreateOperation coo = new OrderCreateOperation(context);
		coo.setOrder(order);
		coo.setBalance(balance);
		coo.setEventListener(listener);
		coo.process();
	}

	/**
	 * The agree flag is forwarded as given to the face-trade process.
	 */
	public void actionFaceTrade(long id, boolean argree, EventListener listener) {
		FaceTradeActionProcess process = new FaceTradeActionProcess();
		process.setId(id);
		process.setAgree(argree);
		runDefaultOperation(process, listener);
	}

	/**
	 * It shares CompleteOrderProcess with completeOnlineTrade; only the isOnline flag, false here,
	 * tells the two apart.
	 */
	public void completeFaceTrade(Order order, EventListener listener) {
		CompleteOrderProcess process = new CompleteOrderProcess();
		process.setOrder(order);
		process.setIsOnline(false);
		runDefaultOperation(process, listener);
	}

	public void cancel(Order order, EventListener listener) {
		CancelOrderProcess process = new CancelOrderProcess();
		process.setOrder(order);
		// The caller counts as buyer when the order's buyer id equals the current user's id.
		// Example: buyer id 42 and own id 42 give true, and any other id gives false. This needs a
		// non-null buyer and Const.Application set by onCreate.
		boolean isBuyer = (order.getBuyer().getId() == Const.Application.getMyself().getId());
		process.setBuyer(isBuyer);
		runDefaultOperation(process, listener);
	}

	public void delivery(Order order, EventListener listener) {
		DeliveryOrderProcess process = new DeliveryOrderProcess();
		process.setOrder(order);
		runDefaultOperation(process, listener);
	}

	public void completeOnlineTrade(Order order, EventListener listener) {
		CompleteOrderProcess process = new CompleteOrderProcess();
		process.setOrder(order);
		// The online variant of completion sets isOnline to true.
		process.setIsOnline(true);
		runDefaultOperation(process, listener);
	}

	public void detail(long id, final EventListener listener) {
		final GetOrderDetailProcess process = new GetOrderDetailProcess();
		// The order id goes to the process, and the listener receives the process's order inside
		// OrderDetailEventArgs.
		process.setOrderId(id);
		runDefaultOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId eid, EventArgs e) {
				listener.onEvent(EventId.None,
						new OrderDetailEventArgs(StatusEventArgs.getCode(e), process.getOrder()));
			}
		});
	}
}
