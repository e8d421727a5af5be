/*
 * Fetches the status detail tied to a product id and publishes it as a StatusDetailEventArgs.
 * setId must come before process, which copies the id into the request. complete sends the stored
 * detail with the error code.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusDetailEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Status;
import com.galletra.protocol.GetStatusFromProductProcess;
import com.galletra.protocol.ResponseListener;

public class GetStatusFromProductOperation extends DefaultProtocolOperation
{

	private long id;
	private Status status = null;

	public void setId(long value)
	{
		id = value;
	}

	@Override
	public boolean process()
	{
		final GetStatusFromProductProcess process = new GetStatusFromProductProcess();
		process.setId(id);
		process.run(new ResponseListener() {

			@Override
			public void onResponse(String response)
			{
				setStatus(process.getStatus());
				// Only on success is the detail kept; otherwise complete reports the error code
				// with whatever status was stored before, null if none.
				if (isSuccess())
				{
					status = process.getDetailStatus();
				}
				notifyComplete();
			}
		});
		return true;
	}
	@Override
	protected void complete(OperErrorCode errCode)
	{
		super.complete(errCode);
		notifyEvent(EventId.None, new StatusDetailEventArgs(errCode, status));
	}

}
