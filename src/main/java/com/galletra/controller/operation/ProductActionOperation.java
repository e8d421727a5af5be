/*
 * Sends an integer action code for a product id to the server and reports only success or failure
 * as a StatusEventArgs. setId and setAction must be called before process, which copies both into
 * the request.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.ProductActionProcess;
import com.galletra.protocol.ResponseListener;

public class ProductActionOperation extends DefaultProtocolOperation
{

	private int action;
	private long id;

	public void setId(long value)
	{
		id = value;
	}

	public void setAction(int value)
	{
		action = value;
	}

	@Override
	public boolean process()
	{
		final ProductActionProcess process = new ProductActionProcess();
		process.setId(id);
		process.setAction(action);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				notifyComplete();
			}
		});
		return true;
	}
	@Override
	protected void complete(OperErrorCode errCode)
	{
		super.complete(errCode);
		notifyEvent(EventId.None, new StatusEventArgs(errCode));
	}

}
