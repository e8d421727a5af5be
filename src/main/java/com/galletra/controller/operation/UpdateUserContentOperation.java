/*
 * Sends a new title string through UpdateUserContentProcess and reports only success or failure as
 * a StatusEventArgs. setTitle must run before process, and mTitle reaches the request through
 * setString.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Shop;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.UpdateUserContentProcess;

public class UpdateUserContentOperation extends DefaultProtocolOperation
{
	/**
	 * Defaults to empty, so a title that was never set is sent as an empty string.
	 */
	private String mTitle = "";
	public void setTitle(String value)
	{
		mTitle = value;
	}

	@Override
	public boolean process()
	{
		final UpdateUserContentProcess process = new UpdateUserContentProcess();
		Shop shop = new Shop();
		shop.setTitle(mTitle);
		process.setString(mTitle);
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
