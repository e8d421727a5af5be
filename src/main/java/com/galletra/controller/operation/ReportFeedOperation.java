/*
 * Reports a feed entry by the id given to setId through ReportFeedProcess and returns only success
 * or failure as a StatusEventArgs. setId must run before process; an unset id stays 0 and is still
 * sent.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.protocol.ReportFeedProcess;
import com.galletra.protocol.ResponseListener;

public class ReportFeedOperation extends DefaultProtocolOperation
{

	private long id;

	public void setId(long value)
	{
		id = value;
	}

	@Override
	public boolean process()
	{
		final ReportFeedProcess process = new ReportFeedProcess();
		process.setId(id);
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
