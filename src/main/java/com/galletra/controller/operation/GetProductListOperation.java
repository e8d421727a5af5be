/*
 * Collects product-list query settings through setters and, in process, copies them into one
 * GetProductListProcess request. The request runs through runDefaultProtocolOperation. Its
 * listener wraps the status code and the request's status list in a StatusListEventArgs, notifies,
 * and leaves. All setters must be called before process, because the request is built only there.
 */
package com.galletra.controller.operation;

import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.GetProductListProcess;

import java.util.ArrayList;

public class GetProductListOperation extends Operation
{
	private int state = 0;
	private long userID = 0;
	private ArrayList<Integer> categoryList = null;
	private String keyWord = null;
	private boolean isOrderByTime;
	private boolean isOrderByPrice;
	private boolean isOrderByRelation;
	@SuppressWarnings("unused")
	private int orderByTime = 0;
	/**
	 * May stay null, in which case null is passed to the request.
	 */
	private double[] orderByDistance = null;
	@SuppressWarnings("unused")
	private String orderByRelation = "yes";

	public void setState(int state)
	{
		this.state = state;
	}

	public void setId(long value)
	{
		userID = value;
	}

	/**
	 * Only the reference is kept, so changes the caller makes to the list before process reach the
	 * request.
	 */
	public void setCategoryList(ArrayList<Integer> categoryList)
	{
		this.categoryList = categoryList;
	}

	public void setKeyWord(String keyWord)
	{
		this.keyWord = keyWord;
	}

	public void setOrderByDistance(double[] orderByDistance)
	{
		this.orderByDistance = orderByDistance;
	}

	public void setOrderByTime(boolean isTimeOrder)
	{
		isOrderByTime = isTimeOrder;
	}

	public void setOrderByPrice(boolean isOrderByPrice)
	{
		this.isOrderByPrice = isOrderByPrice;
	}

	public void setOrderByRelation(boolean isOrderByRelation)
	{
		this.isOrderByRelation = isOrderByRelation;
	}

	@Override
	public void process()
	{
		final GetProductListProcess process = new GetProductListProcess();

		process.setState(state);
		process.setId(userID);
		process.setKeyWord(keyWord);
		process.setCategoryList(categoryList);
		process.setOrderByDistance(orderByDistance);
		process.setOrderByPrice(isOrderByPrice);
		process.setOrderByRelation(isOrderByRelation);
		process.setOrderByTime(isOrderByTime);

		runDefaultProtocolOperation(process, new EventListener()
		{
			@Override
			public void onEvent(EventId eventId, EventArgs args)
			{
				// The status list is read whatever the code is and is sent together with that
				// code.
				notifyEvent(new StatusListEventArgs(StatusEventArgs.getCode(args), process.getStatusList()));
				leave();
			}
		});
	}

}
